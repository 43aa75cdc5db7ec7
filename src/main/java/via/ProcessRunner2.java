/*
 * Runs an external command through zt-exec with stderr merged into stdout and output captured. The
 * constructors only configure the executor, one also setting the working directory. execute3
 * applies the timeout, routes executor messages to ViaLogger, stores the UTF-8 output in output
 * and returns the exit code. Set timeoutMillis before calling execute3.
 */
package via;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import lombok.SneakyThrows;

import org.slf4j.Logger;
import org.zeroturnaround.exec.ProcessExecutor;
import org.zeroturnaround.exec.ProcessResult;
import org.zeroturnaround.exec.listener.ProcessListener;

import lorlerix.analysis.utils.ViaLogger;

public final class ProcessRunner2 {

    /**
     * -1 selects the 60000 ms default in execute3.
     */
    public int timeoutMillis = -1;//default
    public ProcessExecutor executor;
    public String output;

    public ProcessRunner2(String workingDir, String... callArgs) {
        File dir = new File(workingDir);
        executor = new ProcessExecutor(callArgs)
                .directory(dir)
                .redirectErrorStream(true)
                .readOutput(true);
    }

    public ProcessRunner2(String[] callArgs) {
        executor = new ProcessExecutor(callArgs)
                .redirectErrorStream(true)
                .readOutput(true);
    }

    @SneakyThrows
    public final int execute3() throws TimeoutException {
        int result = 0;
        ProcessListener listener;
        listener = new SilentProcessListener();
        try {
            int timeout = 60000;
            if (timeoutMillis != -1)
                timeout = timeoutMillis;
            // On timeout the process is destroyed forcibly and zt-exec raises TimeoutException,
            // which is not caught here.
            ProcessResult processResult = executor.setMessageLogger(this::logMessage).timeout(timeout, TimeUnit.MILLISECONDS).stopper(Process::destroyForcibly).addListener(listener).execute();
            output = processResult.outputUTF8();

            result = processResult.getExitValue();
        } catch (IOException | InterruptedException e) {
            String e1 = e.getClass() + " thrown. ";
            String message = e.getMessage();
            ViaLogger.getInstance().error(e1 + message);
            throw new RuntimeException("Failed executing process ", e);
        }
        return result;
    }

    private void logMessage(Logger log2, String fmt, Object[] arg) {
        // Doubles percent signs so a literal % in the executor's message text is not read as a
        // format specifier.
        String replace = fmt.replace("%", "%%");
        ViaLogger.getInstance().log(String.format(replace, arg));
    }


}
