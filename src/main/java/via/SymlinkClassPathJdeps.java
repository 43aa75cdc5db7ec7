package via;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.stream.Collectors;

import org.apache.commons.io.FileUtils;

/**
 * {@link JdepsExecutor} implementation that runs on a class-paths
 * directory that contains symlinks to the files of the given class-path.
 */
public final class SymlinkClassPathJdeps extends AbstractClasspath {
    /**
     *
     * @param jdepsPath    path to jdeps executable
     * @param dotOutputDir output directory
     * @param multiRelease    multi release
     */
    public SymlinkClassPathJdeps(final String jdepsPath, final File dotOutputDir, final boolean multiRelease) {
        super(jdepsPath, dotOutputDir, multiRelease);
    }

    /**
     * Create a directory whose file contents are all symbolic links to the files
     * in the given class-paths. This directory is intended to be used as the
     * class-paths directory for jdeps.
     *
     * @param classPaths class-paths to extract to a class-paths directory.
     * @return class paths directory containing symbolic links to the given files.
     */
    @Override
    protected final File copyJars(final String classPaths) {
        try {
            final File classPathsDir = Paths.get(this.dotOutputDir.getParent(), "cp_symlinks").toFile();
            ClasspathDirectory.ensureDirectory(classPathsDir.getCanonicalPath());
            FileUtils.cleanDirectory(classPathsDir);

            // Duplicate class-path entries collapse through the set; entries sharing a file name
            // from different folders map to one link, and the first one kept wins.
            for (File currentJar: ArchiveExtractor.splitPathList(classPaths).stream().map(File::new).collect(Collectors.toSet())) {
                final Path path = Paths.get(classPathsDir.getCanonicalPath(), currentJar.getName());
                // NOFOLLOW_LINKS makes a dangling link count as existing, so createSymbolicLink
                // does not fail on it.
                if (!Files.exists(path, LinkOption.NOFOLLOW_LINKS)) {
                    Files.createSymbolicLink(path, currentJar.toPath().toAbsolutePath());
                }
            }
            return classPathsDir;
        } catch (IOException e) {
            // Checked IOException is wrapped so callers need no throws clause.
            throw new RuntimeException("Couldn't create class-paths directory with symlinks", e);
        }
    }
}
