/*
 * Chooses where auxiliary resources live. When RunningJarLocator says to extract, the running jar
 * is unpacked via ArchiveExtractor into tempDir/resourcesDirName, minus entries matched by
 * excludes; otherwise resourcesDirectory is used as given. Either way the canonical path is
 * returned, and aux only labels log lines.
 */
package via;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.function.Predicate;

import lombok.SneakyThrows;

import lorlerix.analysis.utils.ViaLogger;

@SuppressWarnings("UnusedReturnValue")
public final class ResourceExtractor {

    public final RunningJarLocator locator;
    private ViaLogger logger = ViaLogger.getInstance();

    public ResourceExtractor() {
        locator = RunningJarLocator.INSTANCE;
    }

    @SneakyThrows
    public final Path extractResources(String tempDir, String aux, String resourcesDirName, String resourcesDirectory, Predicate<String> excludes) {
        boolean shouldExtract = locator.shouldExtract();
        logger.log("should extract " + aux + " " + shouldExtract + " from " + locator.getRunningJar().getCanonicalPath());
        Path resourcePath;
        if (shouldExtract) {
            Path extractionDir = Paths.get(tempDir, resourcesDirName);
            // Stored on the shared singleton so RunningJarLocator.getExtractionDir can return it
            // later.
            locator.extractionDir = extractionDir;
            //noinspection ResultOfMethodCallIgnored
            extractionDir.toFile().mkdirs();
            logger.log("should extract " + aux + " files in " + extractionDir);
            String jarPath = locator.getRunningJar().getCanonicalPath();
            Path extractionPath = ArchiveExtractor.extract(jarPath, excludes, extractionDir);
            resourcePath = Paths.get(extractionPath.toString());
            logger.log("extracted " + aux + " files in " + resourcePath + " exists: " + resourcePath.toFile().exists());
        } else {
            resourcePath = Paths.get(resourcesDirectory);
        }
        // Canonicalising resolves relative paths and links; an IOException here escapes unchecked
        // via SneakyThrows.
        return resourcePath.toFile().getCanonicalFile().toPath();
    }
}
