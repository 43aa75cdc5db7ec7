package via;

import java.util.Set;

/**
 * Creates a ValueTable for a set of type entries.
 *
 * @param <V> the type of the stored values
 */
public interface TransformFactory<V> {

	/**
	 * Builds a value table for the given type entries.
	 */
	public ValueTable<V> create(Set<ARTypeEntry2> methods);

}
