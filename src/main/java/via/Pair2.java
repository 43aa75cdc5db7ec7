/*
 * Holds two values as one key or result, equal and hashed by both values together; either value
 * may be null, since Objects.equals and Objects.hash accept null.
 */
package via;

import java.util.Objects;

/**
 * Two values as one, compared by both.
 */
public class Pair2<A, B> {

    public final A first;
    public final B second;

    public Pair2(A first, B second) {
        this.first = first;
        this.second = second;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // The instanceof test lets an instance of a subclass equal a Pair2 that holds the same two
        // values.
        if (!(o instanceof Pair2)) {
            return false;
        }
        Pair2<?, ?> other = (Pair2<?, ?>) o;
        return Objects.equals(first, other.first) && Objects.equals(second, other.second);
    }

    @Override
    public int hashCode() {
        return Objects.hash(first, second);
    }

    @Override
    public String toString() {
        return "(" + first + ", " + second + ")";
    }
}
