package via;

/**
 * Transforms a value store.
 * 
 * @param <T> the type of the value store
 */
public interface Transformer2<T extends ScopedValueStore<?>> {

	/**
	 * Returns the transformed store for the given state.
	 */
	public T transform(T state);
	
}
