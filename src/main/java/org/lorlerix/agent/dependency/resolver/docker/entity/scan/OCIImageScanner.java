/*
 * Finds the layer blobs of an image unpacked in OCI layout and passes their paths to the base
 * class. Unpacking, the inside-folder check, scanning and cleanup all stay in DockerImageScanner.
 */
package org.lorlerix.agent.dependency.resolver.docker.entity.scan;

import com.fasterxml.jackson.databind.JsonNode;

import java.io.File;
import java.io.IOException;
import java.util.LinkedList;
import java.util.List;

import org.lorlerix.config.FSAConfigurationManager;

/**
 * Scans an image in OCI layout: index.json points to the manifest blob (through nested indexes),
 * whose layers are blobs too.
 */
public class OCIImageScanner extends DockerImageScanner {

    private static final String BLOBS = "blobs";

    public OCIImageScanner(FSAConfigurationManager config) {
        super(config);
    }

    @Override
    protected List<File> extractLayers(File imageDir) throws IOException {
        File index = new File(imageDir, "index.json");
        if (!index.isFile()) {
            return null;
        }
        JsonNode manifest = mapper.readTree(index);
        // An index may point to another index. Each time only the first entry is followed, until a
        // node without "manifests" (the image manifest) is reached.
        while (manifest.has("manifests")) {
            manifest = mapper.readTree(blob(imageDir, manifest.path("manifests").path(0).path("digest").asText()));
        }
        List<String> layers = new LinkedList<>();
        for (JsonNode layer : manifest.path("layers")) {
            // A digest "sha256:abc" becomes the blob path "blobs/sha256/abc".
            layers.add(BLOBS + "/" + layer.path("digest").asText().replace(':', '/'));
        }
        return extractLayers(imageDir, layers);
    }

    private File blob(File imageDir, String digest) {
        return new File(imageDir, BLOBS + File.separator + digest.replace(':', File.separatorChar));
    }
}
