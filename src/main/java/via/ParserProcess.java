package via;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import org.apache.commons.io.IOUtils;

/**
 * Runs a parser script on one source file and returns what it prints (the tree as JSON).
 */
public final class ParserProcess {
    private final String scriptPath;
    private final Consumer<String> outputListener;
    /** arguments passed to the script before the file and its import paths */
    public final List<String> arguments = new ArrayList<>();

    public ParserProcess(String scriptPath, Consumer<String> outputListener) {
        this.scriptPath = scriptPath;
        this.outputListener = outputListener;
    }

    /**
     * The command is the script, then the extra arguments, then the file, then the import paths
     * when they are non-null.
     */
    public String run(String file, String importPaths) {
        List<String> command = new ArrayList<>();
        command.add(scriptPath);
        command.addAll(arguments);
        command.add(file);
        if (importPaths != null) command.add(importPaths);
        try {
            // a script extracted or copied from the resources may have lost its execute bit
            new File(scriptPath).setExecutable(true);
            Process process = new ProcessBuilder(command).start();
            final String[] errorText = {""};
            // Standard error is drained on its own thread while standard output is read, so a full
            // pipe on either stream can't stall the child.
            Thread errorReader = new Thread(() -> {
                try {
                    errorText[0] = IOUtils.toString(process.getErrorStream(), StandardCharsets.UTF_8);
                } catch (IOException ignored) {
                }
            });
            errorReader.start();
            String output = IOUtils.toString(process.getInputStream(), StandardCharsets.UTF_8);
            // Joining first guarantees the thread has finished, so the whole error text is visible
            // here.
            errorReader.join();
            String errors = errorText[0];
            if (outputListener != null && !errors.isEmpty()) outputListener.accept(errors);
            // A non-zero exit throws with the standard error text as output; anything printed to
            // standard output is dropped.
            if (process.waitFor() != 0) throw new PythonException("Parser failed on " + file, errors);
            return output;
        } catch (IOException e) {
            throw new PythonException("Couldn't run " + scriptPath, e.getMessage());
        } catch (InterruptedException e) {
            // The interrupt flag is restored so callers further up still see the interrupt.
            Thread.currentThread().interrupt();
            throw new PythonException("Interrupted parsing " + file, "");
        }
    }
}
