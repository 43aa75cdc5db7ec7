package via;

/**
 * Decides which items pass.
 */
public interface Source<T> {

    /**
     * True keeps the item; SourceIterator drops every item for which this is false.
     */
    boolean accepts(T item);
}
