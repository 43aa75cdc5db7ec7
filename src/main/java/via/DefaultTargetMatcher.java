package via;

import java.io.File;
import java.io.IOException;

/**
 * Tells whether a file of the analysis is the file an element names: the same file, or one whose
 * path ends with the element's relative path.
 */
public final class DefaultTargetMatcher {

    public boolean matchesFile(String elementPath, String filePath) {
        if (elementPath == null || filePath == null) {
            return false;
        }
        // Canonical paths resolve ".." and links; a path that cannot be resolved is compared as
        // given.
        if (canonical(elementPath).equals(canonical(filePath))) {
            return true;
        }
        String normalized = filePath.replace(File.separatorChar, '/');
        String element = elementPath.replace(File.separatorChar, '/');
        // The leading '/' keeps "b/X.java" from matching "a/ab/X.java" by suffix alone.
        return normalized.endsWith("/" + element);
    }

    private static String canonical(String path) {
        try {
            return new File(path).getCanonicalPath();
        } catch (IOException e) {
            return path;
        }
    }
}
