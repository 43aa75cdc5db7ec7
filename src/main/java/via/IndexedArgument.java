/*
 * Names one dimension argument of a multi-dimensional array allocation by the node that owns it,
 * the allocation edge and the dimension index, and carries the array class it belongs to.
 */
package via;

import java.util.Objects;

/**
 * One dimension of the arrays made at a multi-dimensional array allocation.
 */
public final class IndexedArgument implements RouteArgument {

    public final CallGraphNode3 owner;
    public final CallGraphEdge edge;
    private final IndexedSourceNode node;
    public final int index;

    public IndexedArgument(CallGraphNode3 owner, CallGraphEdge edge, IndexedSourceNode node, int index) {
        this.owner = owner;
        this.edge = edge;
        this.node = node;
        this.index = index;
    }

    @Override
    public SourceNode getNode() {
        return node;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof IndexedArgument)) return false;
        IndexedArgument that = (IndexedArgument) o;
        // Equality and hashCode use the same three values, owner, the edge's site and index; the
        // edge object itself and the array class are not compared, and owner and edge must be
        // non-null here.
        return index == that.index && owner.equals(that.owner) && edge.site.equals(that.edge.site);
    }

    @Override
    public int hashCode() {
        return Objects.hash(owner, edge.site, index);
    }
}
