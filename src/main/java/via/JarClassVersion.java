/*
 * Reads each .class entry in a jar with BCEL and reports the highest major class-file version
 * found.
 */
package via;

import java.io.IOException;
import java.nio.file.Path;
import java.util.jar.JarFile;

import org.apache.bcel.classfile.ClassParser;
import org.apache.bcel.classfile.JavaClass;

import lorlerix.analysis.utils.ViaLogger;

public final class JarClassVersion {

  private static final ViaLogger logger = ViaLogger.INSTANCE;

  /** @return the max class file version for any class within the specified jar path. */
  public static Integer maxClassFileVersion(Path path) {
    // Stays null for a jar with no class entries or one that can't be opened, so callers must
    // handle null.
    Integer maxVersion = null;

    try (var jar = new JarFile(path.toFile())) {
      var entries = jar.entries();

      while (entries.hasMoreElements()) {
        var entry = entries.nextElement();
        var fileName = entry.getName();

        if (fileName.endsWith(".class")) {
          final var inputStream = jar.getInputStream(entry);
          final var stream = new ClassParser(inputStream, fileName);
          JavaClass jc = stream.parse();
          final int startVersion = jc.getMajor();

          // Example: entries with majors 52 and 55 give 55.
          if (maxVersion == null || maxVersion < startVersion) {
            maxVersion = startVersion;
          }
        }
      }
    } catch (IOException e) {
      // On an IOException while reading or parsing, the largest version seen so far is returned,
      // or null if none.
      logger.warn("Unable to get max class file version: " + path);
    }
    return maxVersion;
  }
}
