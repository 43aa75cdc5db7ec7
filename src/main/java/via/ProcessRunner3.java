/*
 * Base for classes that run one external executable. execute4 puts the executable in front of the
 * given arguments, sets execute permission bits on non-Windows systems, and runs the process in
 * the system temp directory. Standard output is returned as UTF-8 text. Standard error is captured
 * separately and, on a non-zero exit, becomes the output of a CommandException.
 */
package via;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.PosixFilePermission;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.function.Consumer;

import org.apache.commons.io.FileUtils;
import org.zeroturnaround.exec.MessageLoggers;
import org.zeroturnaround.exec.ProcessExecutor;
import org.zeroturnaround.exec.ProcessResult;

public abstract class ProcessRunner3 {
    private String executable;
    private File workingDir = FileUtils.getTempDirectory();
    private final Consumer<String> warningLogger;

    /**
     * @param executable executable path
     * @param warningLogger a consumer to process warning messages
     */
    protected ProcessRunner3(String executable, Consumer<String> warningLogger) {
        this.executable = executable;
        this.warningLogger = warningLogger;
    }

    protected final String execute4(List<String> nodeArgs) {
        LinkedList<String> command = new LinkedList<>(nodeArgs);

        // The executable must come first because the command list is handed to the process as the
        // full command line.
        command.add(0, executable);

        // Set the executable flags on non-Windows systems
        File file = new File(executable);

        // A permission failure is only reported through warningLogger and does not stop the run.
        if (!ViaUtils.isWindows()) {
            try {
                Path path = file.toPath();

                Set<PosixFilePermission> perms = Files.getPosixFilePermissions(path);

                perms.add(PosixFilePermission.OTHERS_EXECUTE);
                perms.add(PosixFilePermission.GROUP_EXECUTE);
                perms.add(PosixFilePermission.OWNER_EXECUTE);

                Files.setPosixFilePermissions(path, perms);
            } catch (IOException e) {
                warningLogger.accept("Failed to change file permissions: " + e.getMessage());
            }
        }

        // Standard error is buffered in memory so its text can be attached to a failure.
        try (ByteArrayOutputStream err = new ByteArrayOutputStream()) {
            ProcessResult res = new ProcessExecutor()
                    .directory(workingDir)
                    .command(command)
                    .readOutput(true)
                    .setMessageLogger(MessageLoggers.NOP)
                    .redirectError(err)
                    .execute();

            String out = res.outputUTF8();
            String errorString = err.toString("UTF-8");
            int ret = res.getExitValue();
            if (ret != 0) {
                throw new CommandException(command.toString(), ret, errorString);
            }
            return out;
        } catch (CommandException e) {
            throw e;
        } catch (Exception e) {
            throw new RuntimeException("Executor failed for command " + String.join(" ", command)
                    + ", message " + e.getMessage(), e);
        }
    }
}
