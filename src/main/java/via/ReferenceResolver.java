package via;

import java.util.Set;

/**
 * Resolves a declaration to values using a value store.
 */
public interface ReferenceResolver<V>
{
  Set<V> resolve(Assignment2 declaration,
                 ScopedValueStore<V> states);
}
