/*
 * Identifies the objects of a class by the call graph node that allocates them together with the
 * class node. Two arguments are equal only when both parts are equal, so they can serve as hash
 * keys.
 */
package via;

import java.util.Objects;

/**
 * The objects of a class allocated by one call graph node.
 */
public final class SourceArgument implements RouteArgument {

    public final CallGraphNode3 owner;
    private final SourceNode node;

    public SourceArgument(CallGraphNode3 owner, SourceNode node) {
        this.owner = owner;
        this.node = node;
    }

    @Override
    public SourceNode getNode() {
        return node;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof SourceArgument && owner.equals(((SourceArgument) o).owner) && node.equals(((SourceArgument) o).node);
    }

    @Override
    public int hashCode() {
        return Objects.hash(owner, node);
    }
}
