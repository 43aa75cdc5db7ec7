/*
 * Base for transpilers that turn a source file into a transpiled file plus a source-map-backed
 * mapping, returned together as a Result. It also resolves bundled resources to file-system paths.
 * A resource that exists on disk is used directly. One packed in the running jar is extracted to a
 * temporary directory, and its path is cached in a static map shared by every instance and
 * subclass.
 */
package com.lorlerix.transpiler;

import com.lorlerix.transpiler.babel.BabelConfiguration;

import java.io.File;
import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.stream.Stream;

public abstract class Transpiler {
    /**
     * Keyed by resource name; computeIfAbsent on a ConcurrentHashMap runs the extraction at most
     * once per name at a time. A null result is not stored, so a later call tries the extraction
     * again.
     */
    private static final Map<String, Path> extractedResourceCache = new ConcurrentHashMap<>();

    public abstract Result transpile(Path filePath, BabelConfiguration configuration) throws IOException;

    /**
     * When the class loader serves the resource from inside a jar, the decoded URL path names an
     * entry within the archive, not a real file, so the existence check sends that case to
     * extraction.
     */
    protected Path getResourcePath(String resourceName) {
        // The URL's path is percent-encoded (a space is %20); a "+" in it is literal, so it is kept.
        String resourcePath = URLDecoder.decode(
                getClass().getClassLoader().getResource(resourceName).getFile().replace("+", "%2B"), StandardCharsets.UTF_8);
        File file = new File(resourcePath);
        if (!file.exists()) {
            // get is called after computeIfAbsent because computeIfAbsent may have stored nothing;
            // get then returns null, the same value the extraction gave.
            extractedResourceCache.computeIfAbsent(resourceName, this::selfExtractFromRunningJar);
            return extractedResourceCache.get(resourceName);
        }
        return file.toPath();
    }


    /**
     * Given a resource packed in the running jar, extracts it to a temporary directory
     * and returns its path in the file system, or null on failure.
     */
    private Path selfExtractFromRunningJar(String pathInJar) {
        try {
            // The code source location of this class is the jar file itself; its path is
            // percent-encoded, so it is decoded before opening.
            String pathToJar = URLDecoder.decode(getClass().getProtectionDomain().getCodeSource().getLocation().getPath(), "UTF-8");
            try (JarFile jar = new JarFile(pathToJar)) {
                // Each extraction gets its own new temporary directory.
                Path tempDir = Files.createTempDirectory("transpilerTemp");
                // Mirrors the resource path under the temp directory, e.g. "jsparser/babel_runner"
                // becomes tempDir/jsparser/babel_runner.
                Path destPath = Paths.get(tempDir.toString(), pathInJar);

                Stream<JarEntry> jarEntries = jar.stream();
                jarEntries.forEach(entry -> {
                    String entryName = entry.getName();
                    // A prefix match, so a directory resource brings along every entry beneath it.
                    if (entryName.startsWith(pathInJar)) {
                        extractEntry(jar, tempDir, entry);
                    }
                });

                return destPath;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }



    /**
     * Parent directories are created before each file copy because a file entry may come before
     * its directory entry in the jar, or have no directory entry at all.
     */
    private void extractEntry(JarFile jar, Path tempDir, JarEntry entry) {
        Path currDest = Paths.get(tempDir.toString(), entry.getName());
        if (entry.isDirectory()) {
            currDest.toFile().mkdirs();
        } else {
            try {
                Files.createDirectories(currDest.getParent());
                Files.copy(jar.getInputStream(entry), currDest, StandardCopyOption.REPLACE_EXISTING);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Holds the transpiled file path together with the mapping back to the source; both are fixed
     * at construction.
     */
    public static class Result {
        private final Path transpiledFile;
        private final TranspileMapping mapping;

        public Result(Path transpiledFile, TranspileMapping mapping) {
            this.transpiledFile = transpiledFile;
            this.mapping = mapping;
        }

        public Path getTranspiledFile() {
            return transpiledFile;
        }

        public TranspileMapping getMapping() {
            return mapping;
        }
    }
}
