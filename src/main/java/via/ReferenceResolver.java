/*
 * Looks up the value set of a declaration within a scoped store.
 */
package via;

import java.util.Set;

public interface ReferenceResolver<V>
{
  Set<V> resolve(BinaryNode declaration,
                 ScopedValueStore<V> states);
}
