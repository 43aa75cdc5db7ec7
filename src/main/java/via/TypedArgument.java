/*
 * Identifies a constant value together with the class node it belongs to. Equality compares both
 * through Objects.equals, so a null value or node is allowed, and two nulls match.
 */
package via;

import java.util.Objects;

/**
 * A constant value of a class.
 */
public final class TypedArgument<T> implements RouteArgument {

    public final T value;
    private final SourceNode node;

    public TypedArgument(T value, SourceNode node) {
        this.value = value;
        this.node = node;
    }

    @Override
    public SourceNode getNode() {
        return node;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof TypedArgument && Objects.equals(value, ((TypedArgument<?>) o).value) && Objects.equals(node, ((TypedArgument<?>) o).node);
    }

    @Override
    public int hashCode() {
        return Objects.hash(value, node);
    }
}
