/*
 * Filters an iterator lazily. hasNext pulls items until the source accepts one and caches it, and
 * next hands out the cached item and clears the flag. Items the source rejects are skipped and
 * never returned.
 */
package via;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * The items of an iterator that a source accepts.
 */
public abstract class SourceIterator<T> implements Iterator<T> {

    private final Source<T> source;
    private final Iterator<? extends T> items;
    private T next;
    /**
     * next is valid only while ready is true, so hasNext can be called any number of times without
     * consuming items.
     */
    private boolean ready;

    protected SourceIterator(Source<T> source, Iterator<? extends T> items) {
        this.source = source;
        this.items = items;
    }

    @Override
    public final boolean hasNext() {
        while (!ready && items.hasNext()) {
            T item = items.next();
            if (source.accepts(item)) {
                next = item;
                ready = true;
            }
        }
        return ready;
    }

    @Override
    public final T next() {
        // Calling next without hasNext still works, because hasNext fills the cache first.
        if (!hasNext()) throw new NoSuchElementException();
        ready = false;
        return next;
    }
}
