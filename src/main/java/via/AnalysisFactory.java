package via;

import com.ibm.wala.util.MonitorUtil.IProgressMonitor;

/**
 * Picks the call graph algorithm for a request.
 */
public final class AnalysisFactory {

    private AnalysisFactory() {
    }

    public static AlgorithmResult create(AnalysisRequest request, IProgressMonitor observer, ClassRepository hierarchy, AnalysisScope scope) {
        // Every request gets a ZeroOneCfaResult; the request argument is not read.
        return new ZeroOneCfaResult(observer, hierarchy, scope);
    }
}
