package via;

import java.io.File;

public abstract class AbstractClasspath extends JdepsExecutor {
  public AbstractClasspath(String jdepsPath, File dotOutputDir, boolean supportsMultiRelease) {
    super(jdepsPath, dotOutputDir, supportsMultiRelease);
  }

  @Override
  protected final String getClassPath(String path) {
    try {
      // Create a directory and copy all archives (class libs) in this path in the dir
      File cp = copyJars(path);
      // Glob all files in the directory
      return String.format("%s%s*", cp.getCanonicalPath(), File.separator);
    } catch (Exception e) {
      throw new RuntimeException("Couldn't create directory with dependencies", e);
    }
  }

  protected abstract File copyJars(String path);

}
