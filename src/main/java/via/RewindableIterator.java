package via;

import java.util.Iterator;

/**
 * The accepted items of an iterator; the source is rewound first, so each pass starts afresh.
 */
public final class RewindableIterator<T> extends SourceIterator<T> {

    public RewindableIterator(RewindableIterable<T> source, Iterator<? extends T> items) {
        super(source, items);
        // Java requires the super call first, so the rewind has to come after it.
        source.rewind();
    }
}
