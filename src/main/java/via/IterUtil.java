package via;

import java.util.Iterator;

/**
 * Iterator helpers.
 */
public final class IterUtil {

    private IterUtil() {
    }

    /**
     * Lets an iterator be used once in a for-each loop.
     */
    public static <T> Iterable<T> asIterable(Iterator<T> iterator) {
        // Every call of iterator() returns the same iterator, so a second loop finds nothing left.
        return () -> iterator;
    }
}
