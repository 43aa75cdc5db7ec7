/*
 * Runs an external export script on a source root and returns the canonical path of
 * data/imports.json beside the exports path. The shared default instance locates the script
 * relative to the working directory, choosing the batch or shell script by OS. The other
 * constructor takes an explicit script, uses the script's folder as the working directory, and
 * sets the interpreter command. DotExportCacheLoader calls exportDot on the shared instance.
 */
package via;

import com.google.common.cache.CacheBuilder;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.function.Consumer;

public final class PythonDotExporter extends CommandRunner {

    /**
     * This shared instance is used by DotExportCacheLoader and is built with a no-op logger.
     */
    static final PythonDotExporter instance = new PythonDotExporter();

    static {
        CacheBuilder.newBuilder()
                .build(new DotExportCacheLoader());
    }

    private String dotCommand = "python";

    PythonDotExporter() {
        super(PathNormalizer.canonicalPathOf(PathNormalizer.pickByOs("../python/export.bat", "../python/export.sh")),
                m -> {
                });
    }

    public PythonDotExporter(String executable, String dotCommand, Consumer<String> logger) {
        super(executable, new File(executable).getParentFile(), logger);
        this.dotCommand = dotCommand;
    }

    // ../python/export.bat -d <root_dir> -e <exports_path> -s <significant_imports>
    public final String exportDot(final String root, final String exportsPath, final String significantImports,
                                final Consumer<String> output) {
        // For example, root /src, exports /out/e.json and imports /tmp/x.json give -d /src -e
        // /out/e.json -s /tmp/x.json. The Windows choice runs the script with these arguments
        // alone, while other systems put dotCommand, such as python, before them.
        final List<String> args = Arrays.asList("-d", root, "-e", exportsPath, "-s", significantImports);
        List<String> pyCommand = new LinkedList<>(args);
        pyCommand.add(0, dotCommand);
        // build command
        List<String> result = PathNormalizer.pickByOs(args, pyCommand);
        output.accept("Running dot exporter: " + result);
        try {
            execute2(result);
        } catch (final JdepsFailureException e) {
            throw e;
        }

        File ef = new File(exportsPath);
        // The result depends only on the parent of exportsPath, so /out/e.json yields the
        // canonical form of /out/data/imports.json.
        return new File(PathNormalizer.canonicalPathOf(Paths.get(ef.getParent(), "data", "imports.json").toFile().getAbsolutePath())).getAbsolutePath();
    }

    /**
     * Creates a temp json file containing an empty object.
     *
     * @return the created file
     */
    static File createEmptyJsonFile() {
        try {
            File f = File.createTempFile("TypeAnalyzer", "empty.json");

            final String val = "{}";

            try (PrintWriter printWriter = new PrintWriter(f)) {
                // Writes {} followed by a line separator, so readers get an empty JSON object.
                printWriter.println(val);
            } catch (IOException e) {
                throw new RuntimeException("Couldn't write to file", e);
            }

            return f;
        } catch (IOException e) {
            throw new RuntimeException("Couldn't create temp file", e);
        }
    }

}
