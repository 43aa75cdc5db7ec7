/*
 * Runs an external command through zt-exec's ProcessExecutor, merging stderr into stdout and
 * capturing the output. A constructor builds the executor, and the environment and timeout setters
 * change it before execute is called. execute runs the command synchronously with a timeout, saves
 * the UTF-8 output and returns the exit value. A listener captures the started Process, so
 * getInnerProcess has it even after a timeout or failure.
 */
package lorlerix.analysis.utils;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.slf4j.Logger;
import org.zeroturnaround.exec.ProcessExecutor;
import org.zeroturnaround.exec.ProcessResult;
import org.zeroturnaround.exec.listener.ProcessListener;

public class CommandLineProcess {
    protected final ProcessExecutor processExecutor;
    protected String processOutput;
    /**
     * One minute, used whenever no timeout has been set.
     */
    private final static int DEFAULT_TIMEOUT_MS = 60 * 1000;
    /**
     * -1 marks "not set"; calling setTimeout(-1) also falls back to the default.
     */
    private int timeout = -1;
    private Process innerProcess;

    /**
     * Executes a process via a command line
     * @param commands
     * the individual elements of the command line - for example:
     *   command("-all", "-path","../", "-includeJars", "true", "-projectPath", ".", "-scanComment",
     *           "Lombok-java.xml", "-export", "lorlerix_lombok-java.xml", "-offline")
     */
    public CommandLineProcess(String rootDirectory ,String... commands) {
        // Set process working directory
        File workingDirectory = new File(rootDirectory);

        processExecutor = new ProcessExecutor(commands)
                .directory(workingDirectory)
                .redirectErrorStream(true)
                .readOutput(true);

    }

    /**
     * Executes a process via a command line
     * @param commandLine
     * String array of segments of the command. Each line is a segment in order of typing in cmd terminal.
     */
    public CommandLineProcess (String[] commandLine) {
        processExecutor = new ProcessExecutor(commandLine)
                .redirectErrorStream(true)
                .readOutput(true);
    }

    public int execute() throws TimeoutException {
        ProcessObjectContainer processObjectContainer = new ProcessObjectContainer();
        try {
            // With setTimeout(5000) the run waits 5 seconds; otherwise it waits 60,000 ms.
            int timeToWait = timeout != -1 ? timeout : DEFAULT_TIMEOUT_MS;
            // When the timeout expires, the stopper forcibly destroys the process and execute
            // throws the TimeoutException declared on this method to the caller.
            ProcessResult processResult = processExecutor.setMessageLogger (this::logMessage)
                    .timeout(timeToWait, TimeUnit.MILLISECONDS)
                    .stopper(Process::destroyForcibly)
                    .addListener(processObjectContainer)
                    .execute();

            // If execute throws, processOutput keeps the value from any earlier run.
            processOutput = processResult.outputUTF8();
            return processResult.getExitValue();

        } catch (IOException | InterruptedException e) {
            ViaLogger.getInstance().error(e.getClass() + " thrown. " + e.getMessage());
            throw new RuntimeException("Failed executing process ", e);
        } finally {
            // Done in finally so the Process is captured on success, timeout or error alike; it
            // stays null if the process never started.
            innerProcess = processObjectContainer.process;
        }
    }

    private void logMessage(Logger logger, String message, Object[] args){
        ViaLogger.getInstance().log(String.format(message, args));
    }

    public String getProcessOutput(){
        return processOutput;
    }

    public List<String> getCommand(){
        return processExecutor.getCommand();
    }

    public void setEnvironmentVariables(Map<String, String> environmentVariables) {
        processExecutor.environment(environmentVariables);
    }
    /**
     * Removes each given key from the executor's environment map; a key that is absent is a no-op.
     */
    public void resetEnvironmentVariables(Set<String> keys) {
        Map<String, String> environment = processExecutor.getEnvironment();

        for (String key : keys ) {
            environment.remove(key);
        }
    }
    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    public Process getInnerProcess(){
        return this.innerProcess;
    }

    /**
     * Keeps a reference to the Process that the executor passes to afterStart.
     */
    private class ProcessObjectContainer extends ProcessListener {
        Process process;

        @Override
        public void afterStart(Process process, ProcessExecutor executor) {
            this.process = process;
        }

    }
}
