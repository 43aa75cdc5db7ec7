package via;

import com.google.common.collect.Sets;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashSet;
import java.util.Set;
import java.util.function.Function;
import java.util.function.Predicate;

import org.apache.commons.io.FilenameUtils;
import org.codehaus.plexus.archiver.AbstractUnArchiver;
import org.codehaus.plexus.archiver.tar.TarGZipUnArchiver;
import org.codehaus.plexus.archiver.tar.TarUnArchiver;
import org.codehaus.plexus.components.io.fileselectors.FileInfo;
import org.codehaus.plexus.components.io.fileselectors.FileSelector;

import lorlerix.analysis.utils.ViaLogger;

/**
 * Static helpers for extracting archives with an entry filter. Names of extracted classes are
 * recorded in a process-wide set.
 */
public final class ArchiveExtractor {

    private final Predicate<String> entryPredicate;
    private final Function<String, AbstractUnArchiver> archiverFactory;
    private final static ViaLogger LOGGER = ViaLogger.getInstance();

    /**
     * This set is shared by every caller, is not synchronized, and only ever grows.
     */
    private static Set<String> extractedPaths = new HashSet<>();

    private ArchiveExtractor(Function<String, AbstractUnArchiver> createUnArchiver, Predicate<String> entryPredicate) {
        this.archiverFactory = createUnArchiver;
        this.entryPredicate = entryPredicate;
    }

    /**
     * Extracts the entries accepted by the given filter from the archive
     */
    public static Path extract(String archivePath, Predicate<String> filter, Path dest) {
        File destDir;

        ArchiveExtractor thisInstance = new ArchiveExtractor(ArchiveExtractor::createUnArchiver, filter);

        destDir = dest.toFile();

        AbstractUnArchiver archiver = thisInstance.archiverFactory.apply(archivePath);
        archiver.setSourceFile(new File(archivePath));
        // Creates the destination directory when it is missing. Existing files inside it may be
        // overwritten.
        destDir.mkdirs();
        archiver.setFileSelectors(new FileSelector[]{
                new FileSelector() {
                    @Override
                    public boolean isSelected(FileInfo fi) throws IOException {
                        // The filter receives the raw entry name, such as
                        // "BOOT-INF/classes/a/B.class".
                        return thisInstance.entryPredicate.test(fi.getName());
                    }
                }
        });
        archiver.setDestDirectory(destDir);
        LOGGER.safeLogInfo("extraction started: ", archivePath);
        LOGGER.safeLogInfo("extraction destination: ", destDir.toString());
        archiver.extract();
        LOGGER.safeLogInfo("extraction ended: ", archivePath);

        return dest;
    }

    static Path extractAll(String archivePath, Path dest) throws IOException {
        return extract(
                archivePath,
                (_ignored) -> true,
                Paths.get(dest.toFile().getCanonicalPath(), "unzipped")
        );
    }

    /**
     * Create an {@link AbstractUnArchiver} based on the given file extension.
     * <p>
     * Return tar.gz unarchiver for ".tar.gz" files. Return tar unarchiver for ".tar" files. Return filtered zip unarchiver for all other file types.</p>
     *
     * @return unarchiver based on archive's extension
     */
    public static AbstractUnArchiver createUnArchiver(String archivePath) {
        AbstractUnArchiver archiver;
        // The check looks at the name's suffix. For example, "x.tar.gz" must be tested before
        // "tar", otherwise it would also match the plain tar case.
        if (archivePath.endsWith("tar.gz")) {
            archiver = new TarGZipUnArchiver();
        } else if (archivePath.endsWith("tar")) {
            archiver = new TarUnArchiver();
        } else {
            archiver = new FilteredZipUnArchiver();
        }
        return archiver;
    }

    /**
     * Extracts the archive and records the paths of the extracted files, relative to the extraction root,
     * as dotted class names without the ".class" suffix. Returns the extraction root.
     */
    public static Path extractClassNames(String archivePath, Predicate<String> filter, Path destDir) throws IOException {
        Path root;
        root = extract(archivePath, filter, destDir);
        // The stream returned by Files.walk is not closed here.
        Files.walk(root).filter(Files::isRegularFile).map(
                e ->
                        root.toUri().relativize(e.toUri()).toString()
                                .replaceAll("/", ".")
                                .replaceAll("\\.class$", "")
        ).forEach(
                k -> extractedPaths.add(k)
        );
        return root;
    }

    /**
     * checks if a path is among the extracted ones. Note the underlying structure is never cleared
     */
    public static boolean wasExtracted(String clz) {
        return extractedPaths.contains(clz);
    }

    static Predicate<String> acceptAll() {
        return e -> true;
    }

    public static String getExtension(String fileName) {
        return FilenameUtils.getExtension(fileName).toLowerCase();
    }

    /**
     * Splits on the platform path separator, ":" or ";", and drops duplicate entries.
     */
    public static Set<String> splitPathList(String listStr) {
        return Sets.newHashSet(listStr.split(String.valueOf(File.pathSeparatorChar)));
    }
}
