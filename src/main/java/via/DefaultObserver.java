/*
 * Satisfies WALA's progress monitor by logging only the name of each task begun; progress,
 * subtasks and completion are ignored, and cancellation is never reported.
 */
package via;

import com.ibm.wala.util.MonitorUtil.IProgressMonitor;

import lorlerix.analysis.utils.ViaLogger;

/**
 * Follows a call graph construction: logs its task and never cancels it.
 */
public final class DefaultObserver implements IProgressMonitor {

    @Override
    public void beginTask(String task, int totalWork) {
        ViaLogger.getInstance().log(task);
    }

    @Override
    public void subTask(String subTask) {
    }

    @Override
    public void cancel() {
    }

    @Override
    public boolean isCanceled() {
        return false;
    }

    @Override
    public void done() {
    }

    @Override
    public void worked(int units) {
    }

    @Override
    public String getCancelMessage() {
        // No cancel message is given, because isCanceled is always false.
        return null;
    }
}
