/*
 * Builds throwaway npm project folders for tests and scans them in one of two ways: scan runs
 * Main.run on the folder and captures what it prints, and resolve calls
 * DependencyResolutionService directly to get the project objects. Both first write a
 * configuration file beside the folder through writeConfig. A static HTTP server, started once
 * when the class loads, acts as the npm registry through the npm.registry system property, so
 * every instance in the JVM shares it. Tests build one instance each and fill its folder through
 * chained write and installed calls before scanning.
 */
package org.lorlerix.agent.dependency.resolver.js;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.lorlerix.agent.api.model.AgentProjectInfo;
import org.lorlerix.agent.api.model.DependencyInfo;
import org.lorlerix.agent.dependency.resolver.DependencyResolutionService;
import org.lorlerix.config.FSAConfigurationManager;
import org.lorlerix.fs.Main;
import org.lorlerix.modules.ResolutionResult;
import org.lorlerix.utils.scaResults.ScaRes;

import com.sun.net.httpserver.HttpServer;

/**
 * Test helper: writes a project folder and scans it from the start, or through the resolver
 * registry when the test needs the dependency objects. The npm registry is one on localhost that
 * knows the sha1 of is-odd 3.0.1 only.
 */
class JsProjects {

    static final String IS_ODD_SHA1 = "65101baf3727d728b66fa62f50cda7f2d3989601";

    static {
        try {
            // Port 0 lets the OS pick a free port; the chosen port is read back from getAddress
            // when the property is set below.
            HttpServer registry = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
            registry.createContext("/", exchange -> {
                byte[] body = ("{\"dist\":{\"shasum\":\"" + IS_ODD_SHA1 + "\"}}").getBytes(StandardCharsets.UTF_8);
                // Only the exact path /is-odd/3.0.1 is known; any other package or version gets a
                // 404.
                boolean known = exchange.getRequestURI().getPath().equals("/is-odd/3.0.1");
                // A length of -1 tells HttpExchange there is no response body, which is why the
                // body is written only for the known path.
                exchange.sendResponseHeaders(known ? 200 : 404, known ? body.length : -1);
                if (known) {
                    exchange.getResponseBody().write(body);
                }
                exchange.close();
            });
            registry.start();
            // Set in the static initialiser, so the registry address is in place before any
            // instance is created.
            System.setProperty("npm.registry", "http://localhost:" + registry.getAddress().getPort() + "/");
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * One runtime dependency, is-odd 3.0.1, and one dev dependency, is-number 7.0.0; the expected
     * trees show is-odd's own is-number 6.0.0 beneath it.
     */
    static final String PACKAGE_JSON = "{\"name\":\"p1\",\"version\":\"1.0.0\",\"dependencies\":{\"is-odd\":\"3.0.1\"},"
            + "\"devDependencies\":{\"is-number\":\"7.0.0\"}}";
    // the tree of PACKAGE_JSON as Main prints it, without the dev dependency
    static final String TREE = "  - is-odd-3.0.1.tgz@3.0.1\n    - is-number-6.0.0.tgz@6.0.0\n";
    /**
     * The dev dependency's printed line; with dev dependencies included, tests expect it directly
     * before TREE.
     */
    static final String DEV = "  - is-number-7.0.0.tgz@7.0.0\n";

    private final Path root;
    final Path dir;

    JsProjects(Path root) {
        this.root = root;
        // The project sits one level below root, so the files writeConfig puts in root stay
        // outside the folder handed to Main and the resolver.
        this.dir = root.resolve("project");
    }

    /**
     * Paths are relative to dir; missing parent folders are created and an existing file is
     * overwritten, and returning this lets calls chain.
     */
    JsProjects write(String path, String content) throws IOException {
        Path file = dir.resolve(path);
        Files.createDirectories(file.getParent());
        Files.write(file, content.getBytes(StandardCharsets.UTF_8));
        return this;
    }

    /**
     * An installed package: node_modules/.../name/package.json.
     */
    JsProjects installed(String folder, String name, String version, String dependencies) throws IOException {
        // dependencies is pasted raw between the braces, so callers pass JSON members such as
        // "is-number":"^6.0.0", or an empty string for none.
        return write(folder + "/package.json", "{\"name\":\"" + name + "\",\"version\":\"" + version
                + "\",\"dependencies\":{" + dependencies + "}}");
    }

    /**
     * What Main prints for the folder, with these configuration lines.
     */
    String scan(String... properties) throws Exception {
        Path config = writeConfig(properties);
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // Autoflush plus restoring System.out in finally keeps the captured text even when
        // Main.run throws, and sends later output back to the console.
        System.setOut(new PrintStream(printed, true, "UTF-8"));
        try {
            Main.run(new String[]{"-c", config.toString(), "-d", dir.toString()});
        } finally {
            System.setOut(out);
        }
        // Line endings are normalised so the expected trees, written with \n, match on every
        // platform.
        return printed.toString("UTF-8").replace("\r\n", "\n");
    }

    /**
     * The projects that the registry's resolvers find in the folder.
     */
    List<AgentProjectInfo> resolve(String... properties) throws Exception {
        ScaRes.initResults();
        // Unlike scan, this skips Main: FSAConfigurationManager parses the written config with dir
        // as the only folder, and its properties map configures the resolution service.
        FSAConfigurationManager config = new FSAConfigurationManager(writeConfig(properties).toFile(), Collections.singletonList(dir.toString()));
        List<ResolutionResult> results = new DependencyResolutionService(config.getPropertiesMap())
                .resolveDependencies(Collections.singletonList(dir.toString()));
        // Only the keys of each result's resolved-projects map are kept, flattened across results
        // in the order the service returns them.
        return results.stream().flatMap(result -> result.getResolvedProjects().keySet().stream()).collect(Collectors.toList());
    }

    /**
     * Depth-first search that checks a node before its children and returns the first match; it
     * returns null when no node has that artifact id, and at once for an empty list.
     */
    static DependencyInfo find(List<DependencyInfo> dependencies, String artifactId) {
        for (DependencyInfo dependency : dependencies) {
            DependencyInfo found = artifactId.equals(dependency.getArtifactId()) ? dependency : find(dependency.getChildren(), artifactId);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private Path writeConfig(String... properties) throws IOException {
        Path config = root.resolve("scan.config");
        // Every configuration is offline, with its request file in root; backslashes become
        // slashes because a properties file reads a backslash as an escape, which would mangle a
        // Windows path.
        String offline = "offline=true\noffline.requestFile=" + root.resolve("update-request.json").toString().replace('\\', '/') + "\n";
        // The caller's lines follow the two offline lines; with no lines the file ends after the
        // request file entry, and each call overwrites the same scan.config.
        Files.write(config, (offline + String.join("\n", properties)).getBytes(StandardCharsets.UTF_8));
        return config;
    }
}
