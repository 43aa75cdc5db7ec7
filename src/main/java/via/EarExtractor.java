/*
 * Extracts the ear's application classes into one folder under the app temp directory and returns
 * that folder as the new app path. Each war module, and each jar module outside any lib folder, is
 * read as a nested zip stream, and its class files are copied out. Classes of dependencies that
 * the framework filter names go into the same folder.
 */
package via;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.Enumeration;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

import lorlerix.analysis.utils.ViaLogger;

/**
 * Extracts the application classes of an ear: the classes of its war modules (WEB-INF/classes) and
 * of its jar modules. Jars under lib/ are libraries, not application code. Framework jars named by
 * the preferences are handled as in CompoundJarFilter.
 */
public final class EarExtractor implements AppPathFilter {
    private static final String WAR_CLASSES = "WEB-INF/classes/";

    private final File earFile;
    private final Path classesDir;
    private final StringSetHolder frameworkFilter;
    private final ViaLogger logger = ViaLogger.getInstance();

    public EarExtractor(File earFile, Path appTempDir, StringSetHolder frameworkFilter) {
        this.earFile = earFile;
        // The folder name is fixed, so repeated calls with one temp directory write into the same
        // folder, and same-named classes are replaced.
        this.classesDir = Paths.get(appTempDir.toString(), "eua-ear-classes");
        this.frameworkFilter = frameworkFilter;
    }

    @Override
    public Path filter(Map<Path, String> dependencies) {
        try (ZipFile ear = new ZipFile(earFile)) {
            Files.createDirectories(classesDir);
            Enumeration<? extends ZipEntry> entries = ear.entries();
            while (entries.hasMoreElements()) {
                ZipEntry module = entries.nextElement();
                String name = module.getName();
                boolean war = name.endsWith(".war");
                // && binds tighter than ||, so the lib checks apply only to jars: "lib/a.jar" and
                // "m/lib/b.jar" are skipped, "ejb.jar" is kept, and a war is taken wherever it
                // lies.
                if (war || name.endsWith(".jar") && !name.startsWith("lib/") && !name.contains("/lib/")) {
                    logger.log("extracting ear module " + name);
                    try (ZipInputStream in = new ZipInputStream(ear.getInputStream(module))) {
                        // For a war only entries under WEB-INF/classes/ count, and the prefix is
                        // cut off; the empty prefix keeps every class of a jar at its own path.
                        extractClasses(in, war ? WAR_CLASSES : "");
                    }
                }
            }
            for (Map.Entry<Path, String> dependency : dependencies.entrySet()) {
                // With a null filter no dependency is extracted; a dependency matches by its
                // string value in the map.
                if (frameworkFilter != null && frameworkFilter.entries.contains(dependency.getValue())) {
                    ArchiveExtractor.extractClassNames(dependency.getKey().toString(), l -> l.endsWith(".class"), classesDir);
                }
            }
        } catch (IOException e) {
            logger.error("EarExtractor, files could not be retrieved from ear", e);
            throw new AnalysisException("files could not be retrieved from ear " + earFile, e);
        }
        logger.log("updated app path " + classesDir);
        return classesDir;
    }

    private void extractClasses(ZipInputStream in, String prefix) throws IOException {
        for (ZipEntry entry = in.getNextEntry(); entry != null; entry = in.getNextEntry()) {
            String name = entry.getName();
            if (!entry.isDirectory() && name.startsWith(prefix) && name.endsWith(".class")) {
                // For example, war entry "WEB-INF/classes/a/B.class" becomes classesDir/a/B.class.
                Path target = classesDir.resolve(name.substring(prefix.length())).normalize();
                // An entry whose normalized path leaves classesDir, such as "../x.class", is
                // skipped.
                if (target.startsWith(classesDir)) {
                    Files.createDirectories(target.getParent());
                    // The cast picks the InputStream overload, which copies only the current
                    // entry's bytes and leaves the stream open for the next entry.
                    Files.copy((InputStream) in, target, StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
    }
}
