/*
 * Caches analysis states keyed by a type entry or an expression index plus an incoming state.
 * Every state is stored in an IdRegistry, so keys hold integer ids rather than stores. A lookup
 * turns the incoming state into its id, finds the pair in stateCache or fallbackCache and returns
 * a copy of the cached state. It falls back to the analyzer's newState when either step misses.
 * For type-entry keys the state is first narrowed by the analyzer's inferScope, so incoming states
 * with the same inferred scope share one entry.
 */
package via;

import com.google.common.collect.Maps;
import com.google.common.collect.Multimap;
import com.google.common.collect.Multimaps;
import com.google.common.collect.Sets;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

public final class ValueTable2<V> {

    /**
     * Maps (type entry, state id) to the id of the cached result state.
     */
    public final Map<Pair3<ARTypeEntry2, Integer>, Integer> stateCache = new HashMap<>();
    /**
     * The same mapping keyed by expression index, read by getStateForNode.
     */
    final Map<Pair3<Integer, Integer>, Integer> fallbackCache = new HashMap<>();
    final Multimap<Pair3<Integer, Integer>, Integer> reverseIndex =
            Multimaps.newSetMultimap(Maps.newHashMap(), Sets::newHashSet);
    public final Map<Method2, Map<String, Set<V>>> resultsByNode = new HashMap<>();
    /**
     * For each expression index, the (index, state) pairs that statesOf turns back into
     * expressions.
     */
    final Map<Integer, Set<Pair3<Integer, ScopedValueStore<V>>>> pendingStates = new HashMap<>();
    public final IdRegistry<V> store = new IdRegistry<>();
    final LanguageAnalyzer<V> language;

    public ValueTable2(LanguageAnalyzer<V> language) {
        this.language = language;
    }

    /**
     * Both kinds of miss, an unregistered state or no entry for the pair, return a fresh newState
     * rather than null.
     */
    private <T> ScopedValueStore<V> lookup(Pair3<T, ScopedValueStore<V>> key, Map<Pair3<T, Integer>, Integer> table) {
        Integer stateId = store.idOf(key.b);
        if (stateId != null) {
            Integer cacheId = table.get(new Pair3<>(key.a, stateId));
            if (cacheId != null) {
                return store.valueById(cacheId);
            }
        }
        return language.newState();
    }

    /**
     * Resolves the scope of the type and returns the corresponding state.
     */
    public final ScopedValueStore<V> getState(Pair3<ARTypeEntry2, ScopedValueStore<V>> key) {
        // The key is rewritten to the inferred scope before lookup, so callers may pass the raw
        // state.
        key = resolveKey(key);
        return lookup(key, stateCache);
    }

    /**
     * Returns the state for the given Expression from the fallback cache.
     */
    public final ScopedValueStore<V> getStateForNode(Pair3<Expression, ScopedValueStore<V>> key) {
        return lookup(nodeKey(key), fallbackCache);
    }

    static Pair3 nodeKey(Pair3 key) {
        return new Pair3<>(((Expression) key.a).getIndex(), (ScopedValueStore) key.b);
    }

    /**
     * Returns the state for the given node, or the default state if none is found.
     */
    public final ScopedValueStore<V> getOrDefaultState(Pair3<Expression, ScopedValueStore<V>> key, ScopedValueStore<V> defaultState) {
        // Only a cached entry is returned; when none exists defaultState is returned instead of
        // the analyzer's fresh state.
        Integer stateId = store.idOf(key.b);
        // Presence is checked first because lookup turns a miss into a fresh state that cannot be
        // told apart from a hit.
        if (stateId == null || !fallbackCache.containsKey(new Pair3<>(key.a.getIndex(), stateId))) return defaultState;
        ScopedValueStore<V> state = getStateForNode(key);
        if (state != null) return state;
        return defaultState;
    }

    public final Set<Pair3<Expression, ScopedValueStore<V>>>
    statesOf(Expression node) {
        // An unknown index yields an empty set.
        Set<Pair3<Integer, ScopedValueStore<V>>> statesAndTypes = pendingStates.getOrDefault(node.getIndex(), new HashSet<>());
        return statesAndTypes.stream()
                .map(e -> new Pair3<>
                        (Expression.byIndex(e.a), e.b)).collect(Collectors.toSet());
    }

    /**
     * Replaces the state of the key with the scope inferred for its type.
     */
    private Pair3<ARTypeEntry2, ScopedValueStore<V>>
    resolveKey(Pair3<ARTypeEntry2, ScopedValueStore<V>> key) {
        ScopedValueStore<V> state = key.b;
        Method2 scope = key.a.getType();
        ScopedValueStore<V> currentState = language.inferScope(scope, state);
        return new Pair3<>(key.a, currentState);
    }

    public final boolean contains(Pair3<ARTypeEntry2, ScopedValueStore<V>> key) {
        Method2 method = key.a.getType();
        // Mirrors resolveKey, so contains agrees with getState for the same key.
        ScopedValueStore<V> state = language.inferScope(method, key.b);
        Integer stateId = store.idOf(state);
        if (stateId != null) {
            return stateCache.containsKey(new Pair3<>(key.a, stateId));
        }
        // A state that was never registered cannot have an entry.
        return false;
    }
}
