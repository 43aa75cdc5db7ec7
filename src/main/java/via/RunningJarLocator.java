/*
 * Single shared instance that finds the jar or class folder this code was loaded from and decides
 * whether resources must be extracted. getRunningJar URL-decodes the code source location and, for
 * .jar paths, checks the path parses, else falls back to a normalised file URI path. shouldExtract
 * caches that file and its existence on first use and says yes only for an existing .jar whose
 * name avoids two excluded module names. getExtractionDir returns the folder ResourceExtractor
 * recorded, or a fallback when nothing is to be extracted.
 */
package via;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.file.InvalidPathException;
import java.nio.file.Path;
import java.nio.file.Paths;

import lombok.SneakyThrows;

import lorlerix.analysis.utils.ViaLogger;

public enum RunningJarLocator {
    INSTANCE;

    private static final ViaLogger logger = ViaLogger.INSTANCE;
    private File runningJarFile;
    private Boolean runningJarExists;
    /**
     * Starts null; ResourceExtractor.extractResources stores the directory it extracted into.
     */
    Path extractionDir;

    public final boolean shouldExtract() {
        if (runningJarFile == null) {
            try {
                runningJarFile = getRunningJar();
            } catch (Exception e) {
                // the decoding failure is thrown sneakily, so it is caught here and filtered by type
                if (!(e instanceof UnsupportedEncodingException)) {
                    throw e;
                }
                logger.error("Failed to get running jar path. Cannot extract auxiliary files.", e);
                return false;
            }
            logger.debug("runningJar: " + runningJarFile.getAbsolutePath());
        }


        File jar = runningJarFile;
        String fileName = jar.getName();
        // Existence is checked once; later calls reuse the answer even if the file appears or
        // vanishes.
        if (runningJarExists == null) {
            runningJarExists = jar.exists();
            logger.debug("runningJarExists: " + runningJarExists);
        }
        return runningJarExists && isJarPath(fileName) && !fileName.contains("lorlerix-analysis-nodejs-ast") && !fileName.contains("lorlerix-analysis-common");
    }

    public final File getRunningJar() {
        String jarPath = getRunningJarPath();
        return toFile(jarPath);
    }

    @SneakyThrows
    private static String getRunningJarPath() {
        return URLDecoder.decode(RunningJarLocator.class.getProtectionDomain().getCodeSource().getLocation().getPath(), "UTF-8");
    }

    private File toFile(String fileName) {
        String path = resolveJarPath(fileName);
        return new File(path);
    }

    private static String resolveJarPath(String fileName) {
        // Class folders skip validation and are used as decoded.
        if (isJarPath(fileName)) {
            return toPath(fileName);
        } else {
            return fileName;
        }
    }

    private static boolean isJarPath(String path) {
        return path.toLowerCase().endsWith(".jar");
    }


    private static String toPath(String path) {
        if (isValidPath(path)) {
            return path;
        } else {
            return toUriPath(path);
        }
    }

    private static boolean isValidPath(String path) {
        try {
            Paths.get(path);
            return true;
        } catch (InvalidPathException | NullPointerException e) {
            logger.warn("invalid path: " + e.getMessage());
        }
        return false;
    }

    private static String toUriPath(String path) {
        // URI normalisation removes . and .. segments.
        return new File(path).toURI().normalize().getPath();
    }


    /**
     * When extraction applies, the result is null unless a directory has been stored.
     */
    public final Path getExtractionDir() {
        if(shouldExtract()) {
            return extractionDir;
        }
        // Run from a class folder, the resources lie in it; else falls back to the parent of the
        // working directory when nothing was extracted.
        File running = getRunningJar();
        return running.isDirectory() ? running.toPath() : Paths.get("../");
    }
}
