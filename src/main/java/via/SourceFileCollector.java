package via;

import java.io.File;
import java.nio.file.Path;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.StringUtils;

/**
 * Collects all source files
 */
public final class SourceFileCollector extends StringSetIndex {

    public SourceFileCollector(Map<ArtifactKey, Set<String>> vulnerableFiles) {
        super(vulnerableFiles);
    }

    /**
     * Merges the resolved files of every key; missing files are dropped, so the result may be
     * smaller than the input.
     */
    @Override
    public final Set<String> allValues() {
        Set<String> sourceFiles = new HashSet<>();
        for (ArtifactKey key : this.valuesByKey.keySet()) {
            Set<String> resourcePaths = this.valuesByKey.get(key);
            sourceFiles.addAll(resolveFiles(key, resourcePaths));
        }
        return sourceFiles;
    }

    /**
     * Resolves the given file names against the key's path.
     * A key whose path is a Python file is returned as is.
     *
     * @param key   artifact key holding the path to resolve against
     * @param files relative file names
     * @return the resolved files that exist
     */
    private static Set<String> resolveFiles(ArtifactKey key, Set<String> files) {
        Set<String> sourceFiles = new HashSet<>();
        // A key that already names a .py file stands for itself and its listed names are ignored.
        if (key.path.toString().endsWith(".py")) {
            sourceFiles.add(key.path.toString());
            return sourceFiles;
        }

        // Handle regular files
        Path path = key.path;
        for (String fileName : files) {
            File sourceFile = resolveFile(path, fileName);
            if (sourceFile.exists()) {
                sourceFiles.add(sourceFile.toString());
            }
        }
        return sourceFiles;
    }

    @SuppressWarnings("StringConcatenationMissingWhitespace")
    private static File resolveFile(Path path, String fileName) {
        // Tries the name as given, then each shorter tail of it relative to the given path
        File sourceFile = new File(fileName);
        if (sourceFile.exists()) {
            return sourceFile;
        }
        // The separator is escaped because split takes a regex and "\" alone would be invalid on
        // Windows.
        String[] tokens = fileName.split("\\" + File.separator);

        // Starting at i = 0 tries the full name first, so the longest matching tail wins. For
        // "a/b/c.py" the order is "a/b/c.py", "b/c.py", "c.py".
        for (int i = 0; i < tokens.length; i++) {
            String tail = StringUtils.join(tokens, File.separator, i, tokens.length);
            File tryFile = new File(path.toString() + File.separator + tail);
            if (tryFile.exists()) {
                return tryFile;
            }
        }
        // If nothing exists the original file is returned and the caller drops it through its
        // exists check.
        return sourceFile;
    }
}
