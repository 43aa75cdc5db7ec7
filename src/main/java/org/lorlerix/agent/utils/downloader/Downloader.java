/*
 * Downloads a dependency's resource over HTTP, optionally through a proxy, into a fresh temporary
 * directory for each call. Subclasses supply the dependency and URL through the constructor, and
 * Lombok generates getters and setters for all four fields. hasResourcePath tells callers whether
 * the last download saved a file.
 */
package org.lorlerix.agent.utils.downloader;

import com.sun.jersey.api.client.Client;
import com.sun.jersey.api.client.ClientResponse;
import com.sun.jersey.client.urlconnection.URLConnectionClientHandler;
import lombok.Getter;
import lombok.Setter;
import org.lorlerix.agent.api.model.DependencyInfo;
import org.lorlerix.utils.logger.LoggerFactory;
import org.slf4j.Logger;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * Downloads the file at a URL for a dependency into a temporary file (getResourcePath).
 */
@Getter
@Setter
public abstract class Downloader {

    private static final Logger logger = LoggerFactory.getLogger(Downloader.class);

    private DependencyInfo dependencyInfo;
    private String url;
    private Proxy proxy;
    private String resourcePath;

    protected Downloader(DependencyInfo dependencyInfo, String url) {
        this.dependencyInfo = dependencyInfo;
        this.url = url;
    }

    /**
     * GETs the URL; on a 2xx answer its body is saved and getResourcePath names the file. Null when
     * the request fails.
     */
    public ClientResponse downloadResource() {
        // Cleared first so that a path from an earlier call never survives a failed or non-2xx
        // call.
        resourcePath = null;
        try {
            Client client = proxy == null ? Client.create()
                    : new Client(new URLConnectionClientHandler(u -> (HttpURLConnection) u.openConnection(proxy)));
            ClientResponse response = client.resource(url).get(ClientResponse.class);
            if (response.getStatus() >= 200 && response.getStatus() < 300) {
                String name = url.substring(url.lastIndexOf('/') + 1);
                File file = Files.createTempDirectory("download").resolve(name.isEmpty() ? "resource" : name).toFile();
                // The directory is registered before the file because deleteOnExit deletes in
                // reverse order of registration, so the file is removed first and the directory is
                // empty when its turn comes.
                file.getParentFile().deleteOnExit();
                file.deleteOnExit();
                try (InputStream in = response.getEntityInputStream()) {
                    Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
                }
                resourcePath = file.getPath();
            }
            return response;
        } catch (Exception e) {
            logger.debug("Failed to download {}: {}", url, e.getMessage());
            return null;
        }
    }

    public boolean hasResourcePath() {
        return resourcePath != null;
    }
}
