/*
 * Writes text to a path as UTF-8, creating any missing parent folders first; an existing file is
 * replaced.
 */
package via;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

/**
 * Writes a text file, creating its folder first.
 */
public final class TextFileWriter {

    private TextFileWriter() {
    }

    public static void write(String text, Path path) throws IOException {
        // A bare file name has no parent, so no folder is created for it.
        if (path.getParent() != null) {
            Files.createDirectories(path.getParent());
        }
        Files.write(path, text.getBytes(StandardCharsets.UTF_8));
    }
}
