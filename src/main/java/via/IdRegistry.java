package via;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * A table that stores values associated with unique ids
 */
public final class IdRegistry<V> {

    /**
     * The two maps are kept as inverses: every value stored in one is stored with the same id in
     * the other.
     */
    private Map<ScopedValueStore<V>, Integer> valueIds = new HashMap<>();
    private Map<Integer, ScopedValueStore<V>> idValues = new TreeMap<>();

    /**
     * Ids start at 1 and grow by one per distinct value, e.g. the first three distinct values get
     * 1, 2, 3.
     */
    private AtomicInteger nextId = new AtomicInteger(1);

    public IdRegistry() {
    }

    public final ScopedValueStore<V> valueById(Integer id) {
        ScopedValueStore value = idValues.get(id);
        if (value != null) {
            // Callers get a copy, so changing the result cannot alter the registered value or its
            // hash key.
            return value.copy();
        }
        return null;
    }

    public final Integer idOf(ScopedValueStore<V> value) {
        return valueIds.get(value);
    }

    /**
     * Returns the id of the given value, assigning a fresh one if it has none.
     */
    public final Integer getOrAssignId(ScopedValueStore<V> value) {
        Integer id = idOf(value);
        if (id == null) {
            id = nextId.getAndIncrement();
            // make a copy of the value
            ScopedValueStore copy = value.copy();
            valueIds.put(copy, id);
            idValues.put(id, copy);
        }
        return id;
    }

}
