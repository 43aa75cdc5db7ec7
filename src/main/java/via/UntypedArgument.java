/*
 * Wraps one SourceNode as a RouteArgument; two instances are equal exactly when Objects.equals
 * holds for their nodes, so a null node equals another null node and hashes to 0.
 */
package via;

import java.util.Objects;

/**
 * All objects of a class, wherever they are made.
 */
public final class UntypedArgument implements RouteArgument {

    private final SourceNode node;

    public UntypedArgument(SourceNode node) {
        this.node = node;
    }

    @Override
    public SourceNode getNode() {
        return node;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof UntypedArgument && Objects.equals(node, ((UntypedArgument) o).node);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(node);
    }
}
