/*
 * Runs an external process in a given folder and captures its result. Each execute sends stdout to
 * a temp file that is kept until the JVM exits, and stderr to a temp file that is deleted
 * afterwards. It then reads both into line lists, which replace those of any earlier run. Call the
 * setters before execute: saveOutput decides whether stdout is read into lines, and printOutput
 * whether those lines are debug-logged. A CmdRes with appendFailure on records a failed run in
 * ScaRes.
 */
package org.lorlerix.utils.command;

import org.lorlerix.utils.logger.LoggerFactory;
import org.lorlerix.utils.scaResults.ScaRes;
import org.lorlerix.utils.scaResults.dto.CmdRes;
import org.lorlerix.utils.scaResults.enums.ResTypeEnum;
import org.slf4j.Logger;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A command run as a process in a folder. Its output is kept in a file (getOutputFile) and, unless
 * turned off, as lines; a failure is recorded in the results file when a CmdRes is set.
 */
public class Command {

    private static final Logger logger = LoggerFactory.getLogger(Command.class);

    private final String directory;
    private final List<String> args;
    /**
     * Null by default, which keeps failures out of the results file.
     */
    private CmdRes cmdRes;
    private boolean appendFailure = true;
    private boolean printOutput = true;
    private boolean saveOutput = true;
    /**
     * True until the process exits with 0; a failure to start or to read leaves it true.
     */
    private boolean errorInProcess;
    private File outputFile;
    private List<String> outputLines = new ArrayList<>();
    private List<String> errorOutputLines = new ArrayList<>();

    public Command(String directory, String... args) {
        this(directory, Arrays.asList(args));
    }

    public Command(String directory, List<String> args) {
        this.directory = directory;
        // Copied so addArgs can grow the list even when the varargs constructor passed a
        // fixed-size Arrays.asList view.
        this.args = new ArrayList<>(args);
    }

    public void addArgs(String... args) {
        this.args.addAll(Arrays.asList(args));
    }

    public List<String> getArgs() {
        return args;
    }

    /**
     * Runs the command and waits for it. Returns true when it started and exited with 0.
     */
    public boolean execute() {
        String commandLine = String.join(" ", args);
        logger.debug("Running command '{}' in {}", commandLine, directory);
        // Stays -1 when the process never started or the wait was interrupted, and the failure
        // record then shows -1.
        int exitCode = -1;
        // Set before the try so every exception path counts as a failure.
        errorInProcess = true;
        outputLines = new ArrayList<>();
        errorOutputLines = new ArrayList<>();
        File errorFile = null;
        try {
            outputFile = File.createTempFile("command-output", ".txt");
            errorFile = File.createTempFile("command-error", ".txt");
            outputFile.deleteOnExit();
            ProcessBuilder builder = new ProcessBuilder(args)
                    .directory(new File(directory))
                    .redirectOutput(outputFile)
                    .redirectError(errorFile);
            Process process = builder.start();
            exitCode = process.waitFor();
            // Any non-zero code is a failure: exit 1 makes execute return false, yet stdout is
            // still read.
            errorInProcess = exitCode != 0;
            if (saveOutput) {
                outputLines = Files.readAllLines(outputFile.toPath(), StandardCharsets.UTF_8);
            }
            errorOutputLines = Files.readAllLines(errorFile.toPath(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            // The exception message is added to the error lines, so the debug log and the failure
            // record show why the run failed.
            errorOutputLines.add(e.getMessage());
            logger.debug("Failed to run command '{}': {}", commandLine, e.getMessage());
        } catch (InterruptedException e) {
            // Restores the interrupt flag that waitFor cleared, so callers can still see the
            // interruption.
            Thread.currentThread().interrupt();
            errorOutputLines.add(e.getMessage());
        } finally {
            if (errorFile != null) {
                errorFile.delete();
            }
        }
        if (printOutput) {
            outputLines.forEach(line -> logger.debug(line));
        }
        if (errorInProcess) {
            logger.debug("Command '{}' failed with exit code {}: {}", commandLine, exitCode, String.join("\n", errorOutputLines));
            if (cmdRes != null && appendFailure) {
                ScaRes.getInstance().addCmdFailure(cmdRes, commandLine, String.join("<br>", errorOutputLines),
                        String.join("<br>", outputLines), ResTypeEnum.CMD_EXECUTE, exitCode);
            }
        }
        return !errorInProcess;
    }

    public List<String> getOutputLines() {
        return outputLines;
    }

    public List<String> getErrorOutputLines() {
        return errorOutputLines;
    }

    public File getOutputFile() {
        return outputFile;
    }

    public boolean isErrorInProcess() {
        return errorInProcess;
    }

    public boolean isErrorOrEmptyOutput() {
        return errorInProcess || outputLines.isEmpty();
    }

    public void setCmdRes(CmdRes cmdRes) {
        this.cmdRes = cmdRes;
    }

    public void setAppendFailure(boolean appendFailure) {
        this.appendFailure = appendFailure;
    }

    public void setPrintOutput(boolean printOutput) {
        this.printOutput = printOutput;
    }

    public void setSaveOutput(boolean saveOutput) {
        this.saveOutput = saveOutput;
    }
}
