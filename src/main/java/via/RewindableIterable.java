package via;

/**
 * A source whose state can be reset before each new pass.
 */
public interface RewindableIterable<T> extends Source<T> {

    /**
     * RewindableIterator calls this once, when it is constructed.
     */
    void rewind();
}
