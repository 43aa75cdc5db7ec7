/*
 * Stores value sets in a two-level map from owner node to name to values. Subclasses decide how
 * one set merges into another (mergeInto) and how a store is copied. Reads return fresh sets.
 * Writes add to, merge into or remove from the stored sets, and removal prunes name maps and
 * owners left empty. resolveValues looks a name up by walking from a node through getParentNode,
 * and removeIf keeps only the entries its predicate accepts.
 */
package via;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BiPredicate;

/**
 * Value sets stored per owner node and name.
 * 
 * @param <V> the type of the stored values
 */
public abstract class ScopedValueStore<V> {
	/**
	 * addValues never creates an empty set, and removeValues drops empty sets and then empty owner
	 * maps.
	 */
	protected Map<Method2, java.util.Map<String, Set<V>>> valuesByOwner;

	public ScopedValueStore() {
		this.valuesByOwner = new HashMap<>();
	}

	@SuppressWarnings("unchecked")
	public abstract ScopedValueStore<V> copy();

	protected abstract void mergeInto(Set<V> into, Set<V> from);

	/**
	 * Returns a copy of the values stored under the given owner and name.
	 */
	public Set<V> getValues(Method2 receiver, String names) {
		Map<String, Set<V>> valuesByName;
		Set<V> values;
		if ((valuesByName = this.valuesByOwner.get(receiver)) != null) {
			// A missing owner, missing name or empty set all give a new empty set; otherwise the
			// caller gets a copy it may change.
			values = valuesByName.getOrDefault(names, Collections.emptySet());
			if (!values.isEmpty())
				return new HashSet<>(values);
		}
		return new HashSet<>();
	}

	/**
	 * Each entry carries a copy of its set; an unknown owner gives an empty result.
	 */
	public final Set<NamedValues<V>> getEntries(Method2 receiver) {
		Set<NamedValues<V>> entries = new HashSet<>();
		Map<String, Set<V>> valuesByName = this.valuesByOwner
				.get(receiver);
		if (valuesByName != null) {
			for (Map.Entry<String, Set<V>> entry : valuesByName.entrySet()) {
				entries.add(new NamedValues<>(entry.getKey(), new HashSet<>(entry
						.getValue())));
			}
		}
		return entries;
	}

	/**
	 * Resolves the values of a name at a node; if the node itself does not hold the name,
	 * the enclosing nodes are searched.
	 */
	public final Set<V> resolveValues(Method2 from, String name) {
		Method2 node = from;
		List<Method2> candidates = new LinkedList<>();
		// If the starting node itself owns or declares the name, it is the only candidate and no
		// enclosing node is searched.
		if (DependencyHashes.isOwnName(from, name) || DependencyHashes.declaresName(from, name)) {
			candidates.add(from);
		} else {
			Method2 current = node;
			// Walks from the nearest node outward to the root; a node matching both tests is added
			// twice, which has no effect because the first non-empty result wins.
			while (current != null) {
				Set<String> names = current.getDeclaredNames();
				if (names != null && names.contains(name)) {
					candidates.add(current);
				}
				if (DependencyHashes.declaresName(current, name)) {
					candidates.add(current);
				}
				current = current.getParentNode(); 
			}
		}

		if (candidates.isEmpty())
			return new HashSet<>();
		else {
			// Example: block B inside method m inside class C; m and C declare x, m stores nothing
			// for x, and C stores {1}. The candidates are [m, C], m yields {}, so {1} is returned.
			for (Method2 candidate : candidates) {
				Set<V> values = getValues(candidate, name);
				if (!values.isEmpty())
					return values;
			}
			return new HashSet<>();
		}
	}

	public void addValues(Method2 owner, String name, Set<V> values) {
		// Empty input is ignored, so no empty entries are created here.
		if (values.isEmpty()) {
			return;
		}

		if (!this.valuesByOwner.containsKey(owner)) {
			this.valuesByOwner.putIfAbsent(owner, new HashMap<>());
		}
		Map<String, Set<V>> valuesByName = this.valuesByOwner
				.get(owner);

		if (!valuesByName.containsKey(name)) {
			valuesByName.putIfAbsent(name, new HashSet<>());
		}
		Set<V> allValues = valuesByName.get(name);
		// The stored set is extended in place; the caller's set is not kept.
		allValues.addAll(values);
	}

	/**
	 * other is only read; for each of its owner/name pairs, a target set is created if missing
	 * before mergeInto combines the values.
	 */
	public void mergeFrom(
			ScopedValueStore<V> other) {
		for (Map.Entry<Method2, Map<String, Set<V>>> entry : other.valuesByOwner.entrySet()) {
			Method2 receiver = entry.getKey();
			Map<String, Set<V>> otherValuesByName = entry.getValue();

			if (!this.valuesByOwner.containsKey(receiver)) {
				this.valuesByOwner.putIfAbsent(receiver, new HashMap<>());
			}

			Map<String, Set<V>> valuesByName = this.valuesByOwner.get(receiver);

			for (Map.Entry<String, Set<V>> otherEntry : otherValuesByName.entrySet()) {
				String name = otherEntry.getKey();
				if (!valuesByName.containsKey(name)) {
					valuesByName.putIfAbsent(name, new HashSet<>());
				}

				Set<V> otherValues = otherEntry.getValue();
				Set<V> values = valuesByName.get(name);
				// Receives the live stored set, so mergeInto must modify into for the merge to
				// take effect.
				mergeInto(values, otherValues);
			}
		}

	}

	public void removeValues(Method2 receiver, String name, Set<V> values) {
		Map<String, Set<V>> valuesByName;
		if ((valuesByName = this.valuesByOwner.get(receiver)) != null) {
			Set<V> allValues = valuesByName.get(name);
			if (allValues != null) {
				allValues.removeAll(values);
				if (allValues.isEmpty()) {
					valuesByName.remove(name);
				}
			}
		}
		// After the last name of an owner is removed, the owner's map is dropped as well.
		if (valuesByName != null && valuesByName.isEmpty()) {
			this.valuesByOwner.remove(receiver);
		}
	}

	/**
	 * Removes a whole entry by passing all of its values to removeValues, so the same pruning
	 * applies.
	 */
	public final void removeKey(Method2 receiver, String name) {
		Map<String, Set<V>> valuesByName;
		if ((valuesByName = this.valuesByOwner.get(receiver)) != null
				&& !valuesByName.isEmpty()) {
			Set<V> values = valuesByName.get(name);
			if (values != null && !values.isEmpty())
				this.removeValues(receiver, name, values);
		}
	}

	public final void removeIf(BiPredicate<Method2, String> predicate) {

		// Keys are collected first because removing while iterating keySet would throw
		// ConcurrentModificationException.
		List<Pair3<Method2, String>> removeLater = new ArrayList<>();
		for (Method2 receiver : this.valuesByOwner.keySet()) {
			Map<String, Set<V>> valuesByName = this.valuesByOwner.get(receiver);
			for (String name : valuesByName.keySet()) {
				// The predicate is a keep-test: entries for which it returns false are removed.
				if (!predicate.test(receiver, name)) {
					removeLater.add(new Pair3<>(receiver, name));
				}
			}
		}

		for (Pair3<Method2, String> it : removeLater) {
			this.removeKey(it.a, it.b);
		}
	}

	@Override
	public Object clone() {
		// Delegates to the subclass's copy instead of Object.clone.
		return this.copy();
	}

}
