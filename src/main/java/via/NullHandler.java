/*
 * Stands for having no handler: it reports no node as a leaf and matches nothing.
 */
package via;

import java.util.Iterator;

/**
 * A handler that acts as if it were no handler at all
 */
final class NullHandler implements Handler {
    @Override
    public final boolean isLeaf(CallGraphNode x) {
        return false;
    }

    @Override
    public final boolean matches(CallGraphNode x, ClassInfo2 info) {
        return false;
    }

    @Override
    public final Iterator<CallGraphEdge> outEdges(CallGraphNode x) {
        // This and every lookup below return null rather than an empty value, so callers must
        // check for null before use.
        return null;
    }

    @Override
    public final Iterator<CallEdge> callEdges(CallGraphNode x) {
        return null;
    }

    @Override
    public final IrMethod methodOf(CallGraphNode x) {
        return null;
    }

    @Override
    public final CallTarget refOf(CallGraphNode x) {
        return null;
    }

    @Override
    public final EdgeGroup edgeSetOf(CallGraphNode x) {
        return null;
    }
}
