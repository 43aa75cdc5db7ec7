/*
 * Holds two immutable values under two pairs of names, a/first and b/second, all set from the same
 * constructor arguments so each alias always matches its twin.
 */
package via;

import java.util.Objects;

/**
 * An immutable pair of values; a/b and first/second name the same two values.
 */
public final class Pair3<A, B> {
    public final A a;
    public final B b;
    public final A first;
    public final B second;

    public Pair3(A a, B b) {
        this.a = a;
        this.b = b;
        this.first = a;
        this.second = b;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Pair3)) return false;
        Pair3<?, ?> other = (Pair3<?, ?>) o;
        // Comparing a and b is enough, as first and second always hold the same values; a Pair2
        // never equals a Pair3.
        return Objects.equals(a, other.a) && Objects.equals(b, other.b);
    }

    @Override
    public int hashCode() {
        return Objects.hash(a, b);
    }

    @Override
    public String toString() {
        return "(" + a + ", " + b + ")";
    }
}
