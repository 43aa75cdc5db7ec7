/*
 * Checks JavaDownloader.downloadNonJarFile against an HTTP server on a free localhost port that
 * serves a small repository in the Maven layout from an in-memory map. The server starts once
 * before all tests and its base URL goes into the maven.repository.url system property; both are
 * undone after all tests. For war and pom packaging the test expects the file named by the POM's
 * packaging, and null for jar packaging or for an artifact the server does not hold.
 */
package org.lorlerix.agent.utils.downloader;

import com.sun.net.httpserver.HttpServer;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.lorlerix.agent.api.model.DependencyInfo;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

/**
 * Non-jar files fetched from a repository in the Maven layout, served on localhost.
 */
class JavaDownloaderTest {

    /**
     * Shared by all tests: started in startRepository, stopped in stopRepository.
     */
    private static HttpServer repository;

    /**
     * A minimal POM in which only the packaging element varies between artifacts.
     */
    private static String pom(String packaging) {
        return "<project><modelVersion>4.0.0</modelVersion><groupId>org.example</groupId><artifactId>a</artifactId>"
                + "<version>1.0</version><packaging>" + packaging + "</packaging></project>";
    }

    @BeforeAll
    static void startRepository() throws Exception {
        Map<String, String> files = new HashMap<>();
        files.put("/repo/org/example/webapp/1.0/webapp-1.0.pom", pom("war"));
        files.put("/repo/org/example/webapp/1.0/webapp-1.0.war", "the war");
        files.put("/repo/org/example/lib/1.0/lib-1.0.pom", pom("jar"));
        files.put("/repo/org/example/parent/1.0/parent-1.0.pom", pom("pom"));
        // Port 0 lets the system pick a free port, read back through getAddress when the URL is
        // set.
        repository = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        repository.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            byte[] body = files.containsKey(path) ? files.get(path).getBytes(StandardCharsets.UTF_8) : new byte[0];
            // A path that is a prefix of a stored file, such as /repo/org/example/webapp, is
            // treated as a folder and answered 200 with no body.
            boolean folder = files.keySet().stream().anyMatch(file -> file.startsWith(path + "/"));
            // A length of -1 tells HttpServer that no body follows; a path that is neither a file
            // nor a folder gets 404.
            exchange.sendResponseHeaders(files.containsKey(path) || folder ? 200 : 404, body.length == 0 ? -1 : body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        repository.start();
        // without its last "/", which the download adds
        System.setProperty("maven.repository.url", "http://localhost:" + repository.getAddress().getPort() + "/repo");
    }

    @AfterAll
    static void stopRepository() {
        repository.stop(0);
        System.clearProperty("maven.repository.url");
    }

    @Test
    void downloadsTheFileOfThePomsPackaging() throws Exception {
        JavaDownloader downloader = new JavaDownloader();

        File war = downloader.downloadNonJarFile(new DependencyInfo("org.example", "webapp", "1.0"));
        assertEquals("the war", new String(Files.readAllBytes(war.toPath()), StandardCharsets.UTF_8));
        assertEquals("webapp-1.0.war", war.getName());

        File pom = downloader.downloadNonJarFile(new DependencyInfo("org.example", "parent", "1.0"));
        assertEquals("parent-1.0.pom", pom.getName());

        // lib's POM says jar, so there is no non-jar file to fetch; org.missing has no POM at all,
        // so its 404 also ends in null.
        assertNull(downloader.downloadNonJarFile(new DependencyInfo("org.example", "lib", "1.0")));
        assertNull(downloader.downloadNonJarFile(new DependencyInfo("org.missing", "gone", "1.0")));
    }
}
