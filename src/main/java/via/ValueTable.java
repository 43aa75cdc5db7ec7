/*
 * Builds a per-owner table of value stores from a ValueTable2 and copies over its per-node
 * results. build pairs each cached type entry with the store value for its integer id, asks the
 * source table for that pair's state, and files the state under the entry's type. When several
 * states share an owner, the later one absorbs the earlier one's values.
 */
package via;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.function.Supplier;

/**
 * 
 *	Table of value stores per owner node, built from a ValueTable2, together with the values of named nodes.
 *
 * @param <T> the type of the stored values
 */
public final class ValueTable<T>  {

	private final Supplier<ScopedValueStore<T>> factory;
	private final Map<Expression, ScopedValueStore<T>> transformsByOwner = new HashMap<>();
	private final Map<Method2, Map<String,Set<T>>> valuesByOwner = new HashMap<>();
	
	private ValueTable(Supplier<ScopedValueStore<T>> factory) {
		this.factory = factory;
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	public static <T> ValueTable<T> build(ValueTable2<T> valueTable,
			Supplier<ScopedValueStore<T>> supplier) {
		ValueTable<T> table = new ValueTable<T>(supplier);
		
		// Each key is a type entry plus an integer id, which store.valueById resolves.
		Set<Pair3<ARTypeEntry2, Integer>> keys = valueTable.stateCache.keySet();
		Set<Pair3<ARTypeEntry2, ScopedValueStore<T>>> states = new HashSet<>();
		for (Pair3<ARTypeEntry2, Integer> key : keys) {
			states.add(new Pair3<>(key.a, valueTable.store.valueById(key.b)));
		}
		
		states.forEach(it -> {
			ScopedValueStore<T> state = valueTable.getState(it);
			Method2 owner = it.a.getType();
			if (state != null) {
				// An owner seen for the first time gets an empty store from the factory. Otherwise
				// the previously stored state is merged into the current one, which then replaces
				// it, leaving one merged store per owner. Which state ends up absorbing the others
				// follows HashSet iteration order.
				ScopedValueStore<T> parent = table.transformsByOwner.getOrDefault(owner, table.factory.get());
				state.mergeFrom(parent);
				((Map) table.transformsByOwner).put(owner, state);
			}
		});
		
		// Copies only the outer map; the inner per-name maps are shared with valueTable, not
		// copied.
		table.valuesByOwner.putAll(valueTable.resultsByNode);
		
		return table;
	}
	
	
}
