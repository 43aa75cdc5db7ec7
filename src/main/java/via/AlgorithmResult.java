package via;

import com.ibm.wala.util.MonitorUtil.IProgressMonitor;

/**
 * A call graph algorithm ready to run on a class hierarchy.
 */
public abstract class AlgorithmResult {

    /**
     * Fixed at creation, so one instance serves one hierarchy and one scope.
     */
    protected final ClassRepository hierarchy;
    protected final AnalysisScope scope;
    protected final IProgressMonitor observer;

    /**
     * The arguments are stored as given, with no null checks.
     */
    protected AlgorithmResult(IProgressMonitor observer, ClassRepository hierarchy, AnalysisScope scope) {
        this.observer = observer;
        this.hierarchy = hierarchy;
        this.scope = scope;
    }

    /**
     * Builds the call graph of the request's entry points; a null monitor means the observer given
     * at creation.
     */
    public abstract CallGraph compute(AnalysisRequest request, IProgressMonitor monitor) throws Exception;
}
