/*
 * Gathers small static helpers; the three canonical-path methods all go through the File variant,
 * and the OS checks read the os.name system property afresh on every call.
 */
package via;

import com.google.common.collect.Lists;

import java.io.File;
import java.io.IOException;
import java.nio.file.Path;
import java.util.List;

/**
 * Static helpers for lists, paths and the operating system.
 */
public final class PathNormalizer {

  public static <T> List<T> concatLists(List<? extends T> aList, List<? extends T> bList) {
    final List<T> result = Lists.newArrayListWithCapacity(aList.size() + bList.size());
    result.addAll(aList);
    result.addAll(bList);
    return result;
  }

  public static boolean isWindows() {
      // Matches "win" anywhere in the lowercased name, so "Windows 10" counts as Windows.
      return System.getProperty("os.name").toLowerCase().contains("win");
  }

  public static String canonicalPath(Path path) {
    return canonicalPath(path.toFile());
  }

  public static String canonicalPathOf(String path) {
    return canonicalPath(new File(path));
  }

  public static String canonicalPath(File path) {
    try {
      return path.getCanonicalPath();
    } catch (IOException ex) {
      // Rethrows as an unchecked exception so callers need not handle IOException; only the path
      // goes into the message, and the cause is dropped.
      throw new RuntimeException("Couldn't get canonical path for: " + path.getPath());
    }
  }

  public static <T> T pickByOs(T windows, T others) {
    return isWindows() ? windows : others;
  }
}
