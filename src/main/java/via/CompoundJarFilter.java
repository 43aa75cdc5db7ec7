/*
 * Decides whether an application file must be unpacked for analysis and returns the path to
 * analyze. filter lists the app's class entries and drops classes that also appear in any
 * dependency archive. It extracts the dependencies named in the framework filter, then extracts
 * the remaining app classes, or the whole file, into one shared temp directory, eua-compound-jar.
 * Zip, jar and war are read with ZipFile, and tar or tar.gz with a tar stream. Listings and the
 * extraction decision are logged, with entry lists written to per-category JSON files.
 */
package via;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.apache.commons.compress.archivers.tar.TarArchiveEntry;
import org.apache.commons.compress.archivers.tar.TarArchiveInputStream;
import org.apache.commons.compress.compressors.gzip.GzipCompressorInputStream;
import org.apache.commons.io.FileUtils;

import lorlerix.analysis.utils.MessageCode;
import lorlerix.analysis.utils.ViaLogger;

public final class CompoundJarFilter implements AppPathFilter {
    private final File appFile; // might be a file or a dir
    /**
     * Shared destination for framework dependency classes and the extracted app, so both end up
     * merged under one root.
     */
    private final Path compoundJarDir;
    /**
     * May be null; its entries are compared with the values of the dependency map, and a non-empty
     * set alone forces decompression.
     */
    private StringSetHolder frameworkFilter;
    private boolean forceJarUnzip;
    private final ViaLogger logger = ViaLogger.getInstance();

    /**
     * Archives with these extensions are listed from their root; "war" is handled beside them and
     * is listed under WEB-INF/classes/.
     */
    private static List<String> archiveExtensions = Arrays.asList("jar", "zip", "tar", "tar.gz");

    private CompoundJarFilter(File file, Path appTempDir) {
        this.appFile = file;

        compoundJarDir = Paths.get(appTempDir.toString(), "eua-compound-jar");
    }

    public CompoundJarFilter(File file, Path appTempDir, boolean forceJarUnzip, StringSetHolder frameworkFilter) {
        this(file, appTempDir);
        this.forceJarUnzip = forceJarUnzip;
        this.frameworkFilter = frameworkFilter;
    }

    private static Predicate<String> toPredicate(final Collection<String> text) {
        return text::contains;
    }

    /**
     * Becomes true only when filter takes the war or archive branch and decides to decompress; the
     * whole-file extraction of other extensions leaves it false.
     */
    boolean decompressed=false;

    /**
     * Returns the canonical path unchanged for a directory. For a file it returns compoundJarDir,
     * or its WEB-INF/classes/ for a war, when extraction happens, and the original archive path
     * when no extraction is needed. Any IOException is rethrown as an AnalysisException.
     */
    @Override
    public Path filter(Map<Path, String> dependencies) {
        try {
            String path = this.appFile.getCanonicalPath();

            if (Files.isRegularFile(this.appFile.toPath())) {
                // FilenameUtils gives "gz" for app.tar.gz, so the double extension is checked
                // first to match the "tar.gz" entry in archiveExtensions.
                String ext = path.endsWith(".tar.gz") ? "tar.gz" : ArchiveExtractor.getExtension(path);

                if (ext.equals("war") || archiveExtensions.contains(ext)) {
                    // Maps each dotted class name to its raw entry name; the copy below is trimmed
                    // while appClasses keeps the full listing.
                    Map<String, String> appClasses = mapClassNames(appFile.toString());
                    Map<String, String> filteredClasses = new HashMap<>(appClasses);

                    // Once filteredClasses is empty, dependencies are no longer listed for
                    // duplicates, but framework extraction still runs for every dependency.
                    for (Map.Entry<Path, String> nextEntry : dependencies.entrySet()) {
                        if (!filteredClasses.isEmpty())
                            removeDuplicateClasses(filteredClasses, nextEntry);

                        String jarAbsolutePath = nextEntry.getKey().toString();

                        // A framework dependency has all its .class entries extracted into
                        // compoundJarDir, and their dotted names are recorded in
                        // ArchiveExtractor's static set.
                        if (this.frameworkFilter != null && this.frameworkFilter.entries.contains(nextEntry.getValue())){
                            ArchiveExtractor.extractClassNames(jarAbsolutePath, (String l) -> l.endsWith(".class"), compoundJarDir);
                        }
                    }

                    // Values are the original entry names, e.g. WEB-INF/classes/com/a/B.class,
                    // which the extraction predicate later matches exactly.
                    Collection<String> classesToDecompress = filteredClasses.values();

                    logEntries(classesToDecompress, appFile.getName(), "filteredClasses");

                    boolean hasFoundFilteredClasses = !classesToDecompress.isEmpty();

                    boolean containsBootInfClass = classesToDecompress.stream().anyMatch(s -> s.startsWith("BOOT-INF/classes/"));

                    boolean decisionExtraction = hasFoundFilteredClasses || containsBootInfClass;
                    boolean hasFrameworks = frameworkFilter != null && !frameworkFilter.entries.isEmpty();
                    boolean shouldDecompress;

                    // && binds tighter than ||, and in this branch ext is always war or in
                    // archiveExtensions, so the last two terms reduce to decisionExtraction.
                    // Example: forceJarUnzip false, no frameworks and every app class also found
                    // in a dependency leaves the set empty, so nothing is extracted and the
                    // archive path itself is returned.
                    shouldDecompress = forceJarUnzip || hasFrameworks ||
                            decisionExtraction && archiveExtensions.contains(ext) ||
                            decisionExtraction && ext.equals("war");

                    logger.log("DECOMPRESS INFO - forceJarUnzip: " + forceJarUnzip);
                    logger.log("DECOMPRESS INFO - hasFoundFilteredClasses: " + hasFoundFilteredClasses);
                    logger.log("DECOMPRESS INFO - containsBootInfClass: " + containsBootInfClass);
                    logger.log("DECOMPRESS INFO - hasFrameworks: " + hasFrameworks);
                    logger.log("DECOMPRESS INFO - final decision shouldDecompress: " + shouldDecompress);

                    if (shouldDecompress) {
                        this.decompressed = true;

                        // extractArchive returns compoundJarDir, which may also hold framework
                        // classes extracted above.
                        path = extractArchive(path, classesToDecompress).toString();

                        if (ext.equals("war")) { // use unzipped war folder
                            // Selected war entries keep their WEB-INF/classes/ prefix on disk, so
                            // the result points into that folder.
                            path = Paths.get(path, "WEB-INF/classes/")
                                    .toAbsolutePath()
                                    .toString();
                        }
                    }
                } else if (ext.equals("js")) {
                    // JavaScript files are rejected instead of being extracted.
                    throw new AnalysisException("Could not handle java extension " + ext);
                } else {
                    // extract to temp dir
                    path = extractArchive(path, null).toString();
                }
            }

            // For a directory appFile, path is still its canonical path here.
            Path result = Paths.get(path);

            this.logger.log("updated app path " + result.toFile());

            return result;

        } catch (IOException e) {
            logger.error("CompoundJarFilter, files could not be retrieved from jar", e);

            throw new AnalysisException("files could not be retrieved from jar", e);
        }
    }

    /**
     * The count is always logged; the file is written only for a non-empty collection.
     */
    private void logEntries(Collection<String> entries, String filePath, String category) {
        String logFileName = buildLogFilePath(filePath, category);

        logger.log(category + " count: " + entries.size() + ", see file for more details: " + logFileName);

        if (!entries.isEmpty()) {
            logger.logToFile(entries, logFileName);
        }
    }

    private static String buildLogFilePath(String filePath, String category) {
        // Example: category filteredClasses and app.war give
        // decompression/filteredClasses/app.war.json.
        return "decompression" + File.separator + category + File.separator + new File(filePath).getName() + ".json";
    }

    private Path extractArchive(String app, Collection<String> filteredClasses) throws IOException {

        Path out;

        // A null or empty collection means extract everything; only a non-empty selection triggers
        // the BOOT-INF relocation.
        if (filteredClasses == null || filteredClasses.size() == 0) {
            out = ArchiveExtractor.extract(app, ArchiveExtractor.acceptAll(), compoundJarDir);
        } else {
            out = ArchiveExtractor.extract(app, toPredicate(filteredClasses), compoundJarDir);

            // move the contents of BOOT-INF/classes/ to the compound root
            moveBootInfClasses();
        }

        return out;
    }

    private void moveBootInfClasses() throws IOException {
        File classesDir = Paths.get(compoundJarDir.toString(), "BOOT-INF/classes/").toFile();

        // Example: compoundJarDir/BOOT-INF/classes/com/a/B.class ends up as
        // compoundJarDir/com/a/B.class; copyDirectory merges into a same-named directory already
        // at the root.
        if (classesDir.exists() && classesDir.isDirectory()) {
            File[] files = classesDir.listFiles();

            if (files != null) {
                for (File file : files) {
                    File dest = Paths.get(compoundJarDir.toString(), file.getName()).toFile();

                    if (file.isDirectory()) {
                        FileUtils.copyDirectory(file, dest);
                    } else if (file.isFile()) {
                        FileUtils.copyFile(file, dest);
                    }

                    // Each child is deleted after copying, then forceDelete removes the classes
                    // directory and throws if that fails.
                    FileUtils.deleteQuietly(file); // delete the moved entry
                }
            }

            FileUtils.forceDelete(classesDir);
        }
    }

    /**
     * Removes from filteredClasses every dotted name that the dependency archive also contains, so
     * classes supplied by dependencies are not extracted from the app; each removal is logged.
     */
    private void removeDuplicateClasses(Map<String, String> filteredClasses, Map.Entry<Path, String> nextEntry) {
        String jarAbsolutePath = nextEntry.getKey().toString();

        Map<String, String> dependencyJarClasses = mapClassNames(jarAbsolutePath);

        for (String dependencyJarClassName : dependencyJarClasses.keySet()) {
            String duplicateDependencyJarClassName = filteredClasses.remove(dependencyJarClassName);
            if (duplicateDependencyJarClassName != null) {
                logger.log("removing class duplication: dependencyJar: " + jarAbsolutePath + ", dependencyJarClassName: " + dependencyJarClassName);
            }
        }
    }

    private Map<String, String> mapClassNames(String filePathAsString) {
        Map<String, String> classNames;

        // Example: lib.jar or lib.tar.gz is listed from the root, while app.war falls through and
        // is listed under WEB-INF/classes/.
        if (filePathAsString.endsWith(".tar.gz") || archiveExtensions.contains(ArchiveExtractor.getExtension(filePathAsString))) {
            classNames = mapClassNamesWithPrefix(filePathAsString, "");
        } else {
            classNames = mapClassNamesWithPrefix(filePathAsString, "WEB-INF/classes/");
        }

        return classNames;
    }

    private Map<String, String> mapClassNamesWithPrefix(String filePath, String prefixToRemove) {
        Set<String> classEntries = listClassEntries(filePath, prefixToRemove);

        Map<String, String> classNames = classEntries.stream()
                .collect(Collectors.toMap(classEntry -> {
                    // replace strips every occurrence of the prefix, then slashes become dots;
                    // e.g. WEB-INF/classes/com/a/B.class becomes com.a.B.
                    String className = classEntry.replace(prefixToRemove, "")
                            .replace("/", ".");

                    if (className.contains(".class")) {
                        className = className.substring(0, className.length() - ".class".length());
                    }

                    return className;
                }, v -> v, (prev, next) -> prev));

        logEntries(classNames.values(), filePath, "extractedClasses");

        // When no class is found, every zip entry name is logged to show what the archive holds.
        if (classNames.isEmpty()) {
            logZipEntries(filePath);
        }

        return classNames;
    }

    private Set<String> listClassEntries(String filePathAsString, String prefix) {
        Set<String> result;

        try {
            // Tar paths are read with a tar stream, gunzipped first when the name ends with "gz".
            if (filePathAsString.endsWith("tar") || filePathAsString.endsWith("tar.gz")) {
                result = listTarClassEntries(filePathAsString, prefix);
            } else {
                result = listZipClassEntries(filePathAsString, prefix);
            }
        } catch (IOException e) {
            String msg = String.format("couldn't extract class entries: prefix=%s, filePath=%s, cause=%s",
                    prefix, filePathAsString, e.getCause());

            logger.error(MessageCode.EUA300, filePathAsString, msg);

            // A failing read is logged and treated as an archive with no classes, so callers
            // continue with an empty listing.
            result = new HashSet<>();
        }

        return result;
    }

    private Set<String> listZipClassEntries(String filePathAsString, String prefix) throws IOException {
        try (ZipFile zipFile = new ZipFile(filePathAsString)) {
            return zipFile.stream().map(ZipEntry::getName)
                    .filter(e -> matchesClassPrefix(e, prefix))
                    .collect(Collectors.toSet());
        }
    }

    private static Set<String> listTarClassEntries(String filePathAsString, String prefix) throws IOException {
        Set<String> entryNames = new HashSet<>();

        try (InputStream in = new FileInputStream(filePathAsString);
             TarArchiveInputStream tais = new TarArchiveInputStream(filePathAsString.endsWith("gz") ? new GzipCompressorInputStream(in) : in)) {

            for (TarArchiveEntry entry = tais.getNextEntry(); entry != null; entry = tais.getNextEntry()) {
                if (matchesClassPrefix(entry.getName(), prefix)) {
                    entryNames.add(entry.getName());
                }
            }
        }

        return entryNames;
    }

    private static boolean matchesClassPrefix(String e, String prefix) {
        String name = e.toLowerCase();

        // Matching is case-insensitive for both prefix and suffix; an empty prefix accepts every
        // .class entry.
        return name.startsWith(prefix.toLowerCase()) && name.endsWith(".class");
    }

    private void logZipEntries(String filePath) {
        // Tar archives can't be opened as zip, so for them this only logs a warning.
        try (ZipFile zipFile = new ZipFile(filePath)) {
            logEntries(zipFileEntries(zipFile), filePath, "zipFileEntries");
        } catch (IOException e) {
            logger.warn("Unable to log zip file entries: " + e.getMessage());
        }
    }

    private static List<String> zipFileEntries(ZipFile zipFile) {
        return zipFile.stream().map(ZipEntry::getName).collect(Collectors.toList());
    }
}
