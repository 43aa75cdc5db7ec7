/*
 * Listener whose afterStart hook does nothing; ProcessRunner2 attaches one to each execution.
 */
package via;

import org.zeroturnaround.exec.ProcessExecutor;
import org.zeroturnaround.exec.listener.ProcessListener;

final class SilentProcessListener extends ProcessListener {
    @Override
    public final void afterStart(Process process, ProcessExecutor executor) {
    }
}
