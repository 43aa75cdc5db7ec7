package via;

import java.util.Collections;
import java.util.Iterator;

import com.google.common.collect.Iterators;
import com.ibm.wala.ipa.callgraph.AnalysisCacheImpl;
import com.ibm.wala.ipa.callgraph.IAnalysisCacheView;
import com.ibm.wala.ipa.callgraph.impl.Everywhere;
import com.ibm.wala.ssa.DefUse;
import com.ibm.wala.ssa.IR;

/**
 * Tells what a call graph node's method does: what it allocates and calls, and its SSA form (WALA's
 * SSAContextInterpreter). A handler answers for the nodes it is a leaf for; by default it reads the
 * method's own bytecode.
 */
public interface Handler {

    /**
     * One cache is shared by every handler, so IR for a method can be reused across handlers and
     * nodes.
     */
    IAnalysisCacheView CACHE = new AnalysisCacheImpl();

    boolean isLeaf(CallGraphNode x);

    default boolean matches(CallGraphNode x, ClassInfo2 info) {
        return false;
    }

    default Iterator<CallGraphEdge> outEdges(CallGraphNode x) {
        IrMethod method = methodOf(x);
        // A missing method or missing IR yields no edges instead of failing.
        return method == null || method.ir == null ? Collections.emptyIterator()
                : Iterators.transform(method.ir.iterateNewSites(), CallGraphEdge::new);
    }

    default Iterator<CallEdge> callEdges(CallGraphNode x) {
        return Collections.emptyIterator();
    }

    default IrMethod methodOf(CallGraphNode x) {
        // The Everywhere context is always used, so the IR is the same whatever context the node
        // has.
        return new IrMethod(CACHE.getIR(x.method.method, Everywhere.EVERYWHERE));
    }

    default CallTarget refOf(CallGraphNode x) {
        // Only a null IR maps to null here; unlike outEdges, the result of methodOf is not checked
        // for null.
        IR ir = methodOf(x).ir;
        return ir == null ? null : new RouteInfo(new DefUse(ir));
    }

    default EdgeGroup edgeSetOf(CallGraphNode x) {
        IR ir = methodOf(x).ir;
        return ir == null ? null : new EdgeGroup(ir.getControlFlowGraph());
    }
}
