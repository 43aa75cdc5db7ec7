/*
 * Single-instance holder that decides whether auxiliary files must be extracted from the running
 * jar and which base path to use. It finds where this class was loaded from, URL-decodes that path
 * and, when forcing is off, cleans up .jar paths. Extraction happens when forced, or when that
 * location is an existing .jar whose name contains neither excluded library name. The running jar
 * and whether it exists are cached on the first shouldExtract call, so setForcedExtractionJar has
 * to be called before that call to affect which jar is cached.
 */
package lorlerix.analysis.utils;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.file.InvalidPathException;
import java.nio.file.Path;
import java.nio.file.Paths;

public enum ExtractionHelper {

    INSTANCE;

    private static final ViaLogger viaLogger = ViaLogger.INSTANCE;
    private Path extractionFolder;
    private boolean shouldForceExtract;
    private File forcedExtractionJar;
    private File runningJar;
    /**
     * Boxed so that null can mean "not checked yet"; after the first check the answer is reused
     * for the life of the singleton.
     */
    private Boolean runningJarExists;

    public boolean shouldExtract(){
        if (runningJar == null) {
            try {
                runningJar = getRunningJar();
            } catch (UnsupportedEncodingException e) {
                viaLogger.error("Failed to get running jar path. Cannot extract auxiliary files.", e);
                return false;
            }
            viaLogger.debug("runningJar: " + runningJar.getAbsolutePath());
        }
        // Forcing short-circuits, so a forced run extracts no matter where the code was loaded
        // from.
        return shouldForceExtract || shouldExtractRuntime(runningJar);
    }

    private boolean shouldExtractRuntime(File runningJar) {
        String runningJarName = runningJar.getName();
        if (runningJarExists == null) {
            runningJarExists = runningJar.exists();
            viaLogger.debug("runningJarExists: " + runningJarExists);
        }
        // All three conditions must hold: the file exists, ends in .jar ignoring case, and its
        // name contains neither excluded substring.
        return runningJarExists && hasJarSuffix(runningJarName) && !(runningJarName.contains("lorlerix-analysis-nodejs-ast") || runningJarName.contains("lorlerix-analysis-common"));
    }


    public File getRunningJar() throws UnsupportedEncodingException {
        String runningJarPath = getRunningJarPath();

        return getExtractionJar(runningJarPath);
    }

    private String getRunningJarPath() throws UnsupportedEncodingException {
        String urlPath = ExtractionHelper.class.getProtectionDomain().getCodeSource().getLocation().getPath();
        // Decodes URL escapes in the code-source path, for example "%20" becomes a space, so File
        // can find the jar on disk.
        return URLDecoder.decode(urlPath, "UTF-8");
    }

    public File getExtractionJar(String path) {
        // When forcing is on, the given path is ignored and the canonical forced jar is returned
        // instead.
        if(!shouldForceExtract){
            return new File(getValidJarPath(path));
        }
        return forcedExtractionJar;
    }

    private String getValidJarPath(String path) {
        // Paths that do not end in .jar, ignoring case, are returned unchanged.
        return hasJarSuffix(path) ? getValidPath(path) : path;
    }

    private boolean hasJarSuffix(String path) {
        return path.toLowerCase().endsWith(".jar");
    }

    private String getValidPath(String path) {
        // A path that Paths.get rejects is rebuilt through a File URI, whose normalize step drops
        // "." and ".." segments.
        return isValidPath(path) ? path : getNormalizedPath(path);
    }

    public static boolean isValidPath(String path){
        boolean isValid;
        try {
            Paths.get(path);
            isValid = true;
        } catch (InvalidPathException | NullPointerException ex) {
            isValid =  false;
            viaLogger.warn("invalid path: " + ex.getMessage());
        }
        return isValid;
    }

    private String getNormalizedPath(String path) {
        return new File(path).toURI()
                .normalize()
                .getPath();
    }

    public Path getExtractionFolder() {
        return extractionFolder;
    }

    public void setExtractionFolder(Path extractionFolder) {
        this.extractionFolder = extractionFolder;
    }

    public void setForcedExtractionJar(Path forcedExtractionJarPath) throws IOException {
        if(forcedExtractionJarPath == null){
            setShouldForceExtract(false);
            forcedExtractionJar = null;
        } else {
            setShouldForceExtract(true);
            // getCanonicalFile resolves relative segments and links and can throw IOException,
            // which is passed to the caller.
            forcedExtractionJar = forcedExtractionJarPath.toFile().getCanonicalFile();
        }
    }

    public void setShouldForceExtract(boolean shouldForceExtract) {
        this.shouldForceExtract = shouldForceExtract;
    }

    public Path getBasePath() {
        // Without extraction, the base is the parent of the working directory as a relative path.
        return shouldExtract() ? getExtractionFolder() : Paths.get("../");
    }
}
