/*
 * Static helpers for the reflection pass. They copy the class files of jar/class entries out of a
 * jar or class directory into an output tree laid out as <output>/<jar or directory name>/<package
 * path>.class. They also test jdeps node labels and dot file paths.
 */
package via;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Set;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import org.apache.commons.io.FileUtils;

import lorlerix.analysis.utils.ViaLogger;

public final class ReflectionSupport {

    private static final ViaLogger logger = ViaLogger.getInstance();

    /**
     * Each entry is handled on its own: a missing source, a missing jar entry or an I/O error is
     * logged as a warning, and the remaining entries continue. Example: "com.a.B" is read as
     * "com/a/B.class".
     */
    public static void copyReflectionClasses(Set<JarClassEntry> reflectionEntries, String outputDirPath) {
        reflectionEntries.forEach(entry -> {
            try {
                String sourcePath = entry.jarPath;
                if (ReflectionSupport.fileExists(sourcePath)) {
                    String className = entry.getClassName();
                    className = className.replaceAll("\\.", "/");
                    className = className + ".class";
                    File sourceFile = new File(sourcePath);
                    if (sourceFile.isDirectory()) {
                        InputStream is = FileUtils.openInputStream(new File(sourcePath, className));
                        Path targetPath = reflectionClassPath(className, sourcePath, outputDirPath);
                        copyToPath(is, targetPath);
                    } else {
                        JarFile sourceJar = new JarFile(sourcePath);
                        JarEntry je = sourceJar.getJarEntry(className);
                        if (je != null) {
                            InputStream is = sourceJar.getInputStream(je);
                            Path targetPath = reflectionClassPath(className, sourcePath, outputDirPath);
                            copyToPath(is, targetPath);
                        } else {
                            logger.warn(String.format("No jar entry found: sourcePath=%s, className=%s", sourcePath, className));
                        }
                    }
                } else {
                    logger.warn("Invalid source path: " + sourcePath);
                }
            } catch (IOException e) {
                logger.warn(String.format("Failed to copy reflection class file: %s, %s", e.getMessage(), entry));
            }
        });
    }

    /**
     * Files.copy is called without replace options, so an existing target raises an I/O error.
     * sneakyThrow rethrows it unchecked, and copyReflectionClasses still catches it as an
     * IOException.
     */
    private static void copyToPath(InputStream is, Path targetPath) {
        try {
            Files.createDirectories(targetPath.getParent());
            Files.copy(is, targetPath);
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * Example: sourcePath "/libs/a.jar", class "com/a/B.class" and output "/tmp/r" give
     * "/tmp/r/a.jar/com/a/B.class".
     */
    private static Path reflectionClassPath(String className, String sourcePath, String outDirPath) {
        String jarName = new File(sourcePath).getName();
        return Paths.get(outDirPath, jarName, className);
    }

    /**
     * Treats null and the literal "not found" as an unresolved jar path.
     */
    public static boolean isResolved(String jarPath) {
        if (jarPath != null && !jarPath.equals("not found")) {
            return true;
        }

        return false;
    }

    public static boolean fileExists(String path) {
        return new File(path).exists();
    }

    public static boolean isReflectionApi(String label) {
        return label.contains("java.lang.reflect");
    }

    /**
     * A usable label carries a parenthesised part and is not flagged as a JDK internal API.
     */
    public static boolean isUsableLabel(String label) {
        if (label.contains("(") && !label.contains("JDK internal API")) {
            return true;
        }

        return false;
    }

    /**
     * Excludes dot files ending in rt.jar, summary or jmod.
     */
    public static boolean isNotRuntimeDot(String path) {
        if (!path.endsWith("rt.jar.dot") && !path.endsWith("summary.dot") && !path.endsWith("jmod.dot")) {
            return true;
        }

        return false;
    }

    public static boolean hasReflectiveVertex(DotGraph graph) {
        return graph.vertexSet().stream().anyMatch(ReflectionSupport::isReflective);
    }

    private static boolean isReflective(StringNode vertex) {
        return vertex.getValue().contains("java.lang.reflect");
    }
}
