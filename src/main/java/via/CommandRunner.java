/*
 * Base class for running an external executable as a child process and returning its standard
 * output. Subclasses supply the executable path and a logger, and optionally a working directory;
 * the system temp directory is used otherwise. They then call execute2 with the arguments. The
 * executable is put first and made executable on non-Windows systems before it runs. A non-zero
 * exit becomes a JdepsFailureException that carries the standard error text.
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

public abstract class CommandRunner {
    private final Consumer<String> logger;
    private String executable;
    private File workingDirectory = FileUtils.getTempDirectory();

    protected CommandRunner(String executable, Consumer<String> logger) {
        this.executable = executable;
        this.logger = logger;
    }

    /**
     * Delegates first so the executable and logger are set before the default
     * directory is overridden.
     */
    protected CommandRunner(String executable, File workingDirectory, Consumer<String> logger) {
        this(executable, logger);
        this.workingDirectory = workingDirectory;
    }

    protected final String execute2(List<String> commands) {
        // need to add executable to the commands
        List<String> commandsList = new LinkedList<>(commands);
        commandsList.add(0, this.executable);

        File file = new File(executable);

        // On POSIX systems owner, group and others all get execute permission before the run. If
        // the path cannot be read or changed, for instance when only a bare command name was
        // given, the error is logged and the run is still attempted.
        if (!PathNormalizer.isWindows())
        {
            try {
                Path path = file.toPath();
                Set<PosixFilePermission> permissions = Files.getPosixFilePermissions(path);
                permissions.add(PosixFilePermission.OTHERS_EXECUTE);
                permissions.add(PosixFilePermission.GROUP_EXECUTE);
                permissions.add(PosixFilePermission.OWNER_EXECUTE);
                Files.setPosixFilePermissions(path, permissions);
            } catch (IOException e) {
                logger.accept("Failed to change file permissions: " + e.getMessage());
            }
        }

        // Standard error is captured separately into this buffer while the executor reads standard
        // output, so both are available as UTF-8 text once the process ends.
        try(ByteArrayOutputStream errorOutputStream = new ByteArrayOutputStream()) {
            ProcessResult processResult =
                    new ProcessExecutor()
                            .directory(workingDirectory)
                            .command(commandsList) // executable + commands
                            .readOutput(true)
                            .setMessageLogger(MessageLoggers.NOP)
                            .redirectError(errorOutputStream)
                            .execute();

            String rawOutput = processResult.outputUTF8();

            String errorOutput = errorOutputStream.toString("UTF-8");

            int exitValue = processResult.getExitValue();
            if (exitValue != 0) {
                throw new JdepsFailureException(commandsList.toString(), exitValue, errorOutput);
            }

            return rawOutput;
        } catch (JdepsFailureException fp) {
            throw fp;
        } catch (Exception e) {
            throw new RuntimeException(String.format("Executor failed for command %s, message %s",
                    String.join(" ", commandsList), e.getMessage()), e);
        }
    }

}
