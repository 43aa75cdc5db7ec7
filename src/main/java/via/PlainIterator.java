package via;

import java.util.Iterator;

/**
 * The accepted items of an iterator, for a source without state.
 */
public final class PlainIterator<T> extends SourceIterator<T> {

    /**
     * Unlike RewindableIterator, nothing is reset before the first item.
     */
    public PlainIterator(Source<T> source, Iterator<? extends T> items) {
        super(source, items);
    }
}
