/*
 * Holds two values, each reachable under two names, and compares and hashes by those values.
 */
package via;

import java.util.Objects;

/**
 * An immutable pair compared by value. Callers read it both as a/b and as first/second.
 */
public final class IndexedPair<A, B> {
    public final A a;
    public final B b;
    public final A first;
    public final B second;

    public IndexedPair(A a, B b) {
        // a and first hold the same reference, as do b and second, so either name reads the same
        // value.
        this.a = a;
        this.b = b;
        this.first = a;
        this.second = b;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof IndexedPair)) {
            return false;
        }
        IndexedPair<?, ?> that = (IndexedPair<?, ?>) o;
        // Objects.equals lets either side be null: ("x", null) equals ("x", null).
        return Objects.equals(a, that.a) && Objects.equals(b, that.b);
    }

    @Override
    public int hashCode() {
        return Objects.hash(a, b);
    }

    @Override
    public String toString() {
        return "(" + a + ", " + b + ')';
    }
}
