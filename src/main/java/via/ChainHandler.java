/*
 * Combines two handlers. A node is a leaf, or matches, when either handler says so. Every per-node
 * query goes to the first handler when it claims the node as a leaf, otherwise to the second. Each
 * delegated query asks the first handler's isLeaf once before the answer is taken.
 */
package via;

import java.util.Iterator;

/**
 * Asks the first handler about the nodes it is a leaf for, and the second about the others.
 */
public final class ChainHandler implements Handler {

    private final Handler first;
    private final Handler second;

    public ChainHandler(Handler first, Handler second) {
        this.first = first;
        this.second = second;
    }

    /**
     * The first handler takes precedence, so when both claim a node the second is never consulted
     * for that node's queries.
     */
    private Handler of(CallGraphNode x) {
        return first.isLeaf(x) ? first : second;
    }

    @Override
    public boolean isLeaf(CallGraphNode x) {
        return first.isLeaf(x) || second.isLeaf(x);
    }

    @Override
    public boolean matches(CallGraphNode x, ClassInfo2 info) {
        return first.matches(x, info) || second.matches(x, info);
    }

    @Override
    public Iterator<CallGraphEdge> outEdges(CallGraphNode x) {
        return of(x).outEdges(x);
    }

    @Override
    public Iterator<CallEdge> callEdges(CallGraphNode x) {
        return of(x).callEdges(x);
    }

    @Override
    public IrMethod methodOf(CallGraphNode x) {
        return of(x).methodOf(x);
    }

    @Override
    public CallTarget refOf(CallGraphNode x) {
        return of(x).refOf(x);
    }

    @Override
    public EdgeGroup edgeSetOf(CallGraphNode x) {
        return of(x).edgeSetOf(x);
    }
}
