/*
 * Builds a "cp" directory beside the dot output directory, empties it, and fills it with each
 * existing non-empty file from the path list. The base class then hands jdeps a wildcard over that
 * directory. create probes the jdeps version to decide multi-release support.
 */
package via;

import java.io.File;
import java.nio.file.Paths;

import org.apache.commons.io.FileUtils;

/**
 * Invokes JDeps using a path to a directory containing the classpath's jar files in lieu of
 * the classpath itself.
 */
public final class ClasspathDirectory extends AbstractClasspath {

  public ClasspathDirectory(String jdepsPath, File dotOutputDir, boolean supportsMultiRelease) {
    super(jdepsPath, dotOutputDir, supportsMultiRelease);
  }

  @Override
  protected final File copyJars(String path) {
    try {
      // Every run with the same output parent uses this directory, so cleaning it first keeps jars
      // from an earlier classpath out.
      File cp = ensureDirectory(Paths.get(dotOutputDir.getParent(), "cp").toFile().getCanonicalPath());
      FileUtils.cleanDirectory(cp);
      for (String jar : ArchiveExtractor.splitPathList(path)) {
        File jarFile = new File(jar);
        // Missing entries and zero-length files are skipped without error.
        if (isNonEmptyFile(jarFile)) {
          FileUtils.copyFileToDirectory(jarFile, cp);
        }
      }
      return cp;
    } catch (Exception e) {
      throw new RuntimeException("Couldn't copy jars in classpath into temp directory", e);
    }
  }

  private static boolean isNonEmptyFile(File file) {
    try {
      return file.exists() && file.length() > 0;
    } catch (SecurityException e) {
      throw new RuntimeException("Failed validating class path file (" + file + ") for JDeps.", e);
    }
  }

  public static ClasspathDirectory create(String jdepsPath, File dotOutputDir) {
    boolean supportsMultiRelease = new JdepsVersionChecker(jdepsPath).isJava10OrNewer();
    return new ClasspathDirectory(jdepsPath, dotOutputDir, supportsMultiRelease);
  }

  /**
   * An existing path is returned as is, without a directory check; only a failed mkdirs throws.
   */
  public static File ensureDirectory(String path) {
    File f = new File(path);
    if (! f.exists() && !f.mkdirs()) {
      throw new RuntimeException("Failed creating directory: " + path);
    }
    return f;
  }
}
