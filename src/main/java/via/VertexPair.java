/*
 * Ordered pair of expressions used as a value key; order matters, so (a, b) and (b, a) are
 * different keys.
 */
package via;

import java.util.Objects;

final class VertexPair {
    final Expression first;
    final Expression second;

    public VertexPair(Expression first, Expression second) {
        this.first = first;
        this.second = second;
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        final VertexPair that = (VertexPair) o;
        // Objects.equals accepts null members and Objects.hash matches it, so pairs with null ends
        // still work as keys.
        return Objects.equals(first, that.first) &&
                Objects.equals(second, that.second);
    }

    @Override
    public final int hashCode() {
        return Objects.hash(first, second);
    }
}
