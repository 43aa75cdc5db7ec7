package via;

/**
 * Hands a source on, hiding its own type.
 */
public final class SourceWrapper<T> implements Source<T> {

    private final Source<T> inner;

    public SourceWrapper(Source<T> inner) {
        this.inner = inner;
    }

    @Override
    public boolean accepts(T item) {
        // Every item goes to the inner source unchanged.
        return inner.accepts(item);
    }
}
