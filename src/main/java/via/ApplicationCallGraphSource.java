package via;

import java.util.Iterator;

import com.google.common.collect.Iterators;

/**
 * Reads the allocation and call sites of a node from the SSA form built for the node itself.
 */
public final class ApplicationCallGraphSource implements CallGraphSource {

    private final ApplicationNodeKind kind;

    public ApplicationCallGraphSource(ApplicationNodeKind kind) {
        this.kind = kind;
    }

    @Override
    public Iterator<CallGraphEdge> successors(CallGraphNode3 node) {
        // Each allocation site of the node's own IR becomes one edge.
        return Iterators.transform(node.getIrMethod().ir.iterateNewSites(), CallGraphEdge::new);
    }

    @Override
    public Iterator<CallSiteRef> predecessors(CallGraphNode3 node) {
        return node.getCallSiteIterator();
    }

    @Override
    public boolean includesNode(CallGraphNode3 node) {
        // Only nodes analysed under exactly this kind's context are included.
        return kind.context.equals(node.getRouteResult().context);
    }

    @Override
    public boolean filterEdge(CallGraphNode3 caller, SourceNode sourceNode) {
        // Never filters: every edge from a caller is kept.
        return false;
    }
}
