/*
 * Builds a WALA call graph with the 0-1-CFA builder. It uses the request's entry points and
 * reflection setting, over the scope and class hierarchy given at construction, and wraps the
 * result in a WalaCallGraph.
 */
package via;

import java.util.ArrayList;
import java.util.List;

import com.ibm.wala.classLoader.Language;
import com.ibm.wala.ipa.callgraph.AnalysisCacheImpl;
import com.ibm.wala.ipa.callgraph.AnalysisOptions;
import com.ibm.wala.ipa.callgraph.Entrypoint;
import com.ibm.wala.ipa.callgraph.impl.Util;
import com.ibm.wala.util.MonitorUtil.IProgressMonitor;

/**
 * 0-1-CFA: one abstract object per allocation site, except that objects of a few common types
 * are merged per type; methods are analysed context-insensitively.
 */
public final class ZeroOneCfaResult extends AlgorithmResult {

    ZeroOneCfaResult(IProgressMonitor observer, ClassRepository hierarchy, AnalysisScope scope) {
        super(observer, hierarchy, scope);
    }

    @Override
    public CallGraph compute(AnalysisRequest request, IProgressMonitor monitor) throws Exception {
        List<Entrypoint> entrypoints = new ArrayList<>();
        // Each entry must be a WALA Entrypoint; any other object fails here with
        // ClassCastException.
        request.entries.forEach(entry -> entrypoints.add((Entrypoint) entry));
        AnalysisOptions options = new AnalysisOptions(scope.scope, entrypoints);
        options.setReflectionOptions(request.sensitivity.reflection);
        // A fresh analysis cache is made on each call, so two computations share nothing through
        // it.
        com.ibm.wala.ipa.callgraph.CallGraphBuilder<?> builder = Util.makeZeroOneCFABuilder(Language.JAVA, options,
                new AnalysisCacheImpl(), hierarchy.cha, scope.scope);
        // A null monitor falls back to the observer passed to the constructor.
        return new WalaCallGraph(builder.makeCallGraph(options, monitor == null ? observer : monitor), hierarchy);
    }
}
