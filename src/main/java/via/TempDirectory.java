package via;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

/**
 * Handles the creation of temp directory on the local file system for Via.
 */
public final class TempDirectory {
  /**
   * Creates a temp directory for the scan.
   * @return the absolute path of the created temp directory, or null if it couldn't be created.
   */
  public static Path createTempDirectory() {
    // Null signals failure to callers instead of an exception.
    Path tempDir = null;
    try {
      tempDir = Files.createTempDirectory("lorlerix").toAbsolutePath();
    } catch (IOException e) {
      // fall through and return null
    }
    return tempDir;
  }
}
