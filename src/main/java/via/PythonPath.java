package via;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

import org.apache.commons.io.IOUtils;

/**
 * Asks the Python interpreter for its import paths (sys.path), as seen from a directory.
 */
public final class PythonPath {
    /** when set, a failing interpreter gives the directory alone instead of an exception */
    public static boolean ignoreErrors = false;

    private PythonPath() {
    }

    public static String loadImports(String pythonCommand, String directory) {
        try {
            // Prints the non-empty sys.path entries on one line, joined by the platform's path
            // separator.
            ProcessBuilder builder = new ProcessBuilder(pythonCommand, "-c",
                    "import os, sys; print(os.pathsep.join(p for p in sys.path if p))");
            // With a null directory, the interpreter runs in the current working directory.
            if (directory != null) builder.directory(new File(directory));
            Process process = builder.start();
            // Standard output is read to its end before waiting, and trimmed of the trailing
            // newline.
            String output = IOUtils.toString(process.getInputStream(), StandardCharsets.UTF_8).trim();
            if (process.waitFor() != 0) throw new IOException("exit " + process.exitValue());
            // The directory goes first: on Unix, "/src" and "/usr/lib/python3" give
            // "/src:/usr/lib/python3".
            return directory == null ? output : directory + File.pathSeparator + output;
        } catch (IOException | InterruptedException e) {
            // With ignoreErrors set the directory is returned as it is, which is null when none
            // was given.
            if (ignoreErrors) return directory;
            throw new PythonException("Couldn't load the Python import paths", String.valueOf(e.getMessage()));
        }
    }
}
