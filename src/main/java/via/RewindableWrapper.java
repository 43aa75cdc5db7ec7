package via;

/**
 * Hands a rewindable source on, hiding its own type.
 */
public final class RewindableWrapper<T> implements RewindableIterable<T> {

    private final RewindableIterable<T> inner;

    /**
     * Both methods forward straight to inner; the wrapper keeps no state of its own.
     */
    public RewindableWrapper(RewindableIterable<T> inner) {
        this.inner = inner;
    }

    @Override
    public boolean accepts(T item) {
        return inner.accepts(item);
    }

    @Override
    public void rewind() {
        inner.rewind();
    }
}
