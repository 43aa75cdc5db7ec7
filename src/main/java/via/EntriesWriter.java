package via;

import java.io.File;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * Formats the files of a call graph build for the log.
 */
public final class EntriesWriter {

    private EntriesWriter() {
    }

    /**
     * The paths, sorted, one per line.
     */
    public static String formatFileSet(Set<File> files) {
        // Each path starts a new line indented two spaces. Example: {b, a} gives newline, "  a",
        // newline, "  b". An empty set still gives one newline and two spaces.
        return files.stream().map(File::getPath).sorted()
                .collect(Collectors.joining(System.lineSeparator() + "  ", System.lineSeparator() + "  ", ""));
    }
}
