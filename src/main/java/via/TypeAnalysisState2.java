/*
 * A scoped store of Method2 values, keyed by owner scope and then by variable name. It adds
 * copy-on-write child views, a cached hash and a strict flag. copy and clone hand out
 * CopyOnWriteTypeState views that share this map. Before any write, addValues, removeValues and
 * mergeFrom materialize every live view, so the views keep the pre-write state. equals compares
 * strict and the mappings, while hashCode caches the mappings' hash until the next write.
 */
package via;

import java.lang.ref.WeakReference;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

public class TypeAnalysisState2 extends ScopedValueStore<Method2>
{
  /**
   * True when cachedHash may not match the mappings. Every mutating method sets it, and hashCode
   * clears it.
   */
  boolean hashDirty;
  /**
   * Weak references, so views that are no longer reachable are skipped and need no copy.
   */
  private List<WeakReference<CopyOnWriteTypeState>> children;
  int cachedHash;
  /**
   * Only the byte constructor sets this to true. Writes, merges and describe clear it.
   */
  boolean strict = false;

  final Map<Method2, Map<String, Set<Method2>>> getMappings()
  {
    return valuesByOwner;
  }

  public TypeAnalysisState2()
  {
    hashDirty = true;
    this.children = new LinkedList<>();
  }

  public TypeAnalysisState2(byte b)
  {
    this.strict = true;
    hashDirty = true;
    this.children = new LinkedList<>();
  }

  @Override
  public final Set<Method2> getValues(final Method2 valueOwner,
                                    final String variable)
  {
    // Callers get a fresh set, so changing the result never touches the stored values.
    Set<Method2> values = super.getValues(valueOwner, variable);

    Set<Method2> valuesCopy = new HashSet<>(values);
    values.forEach(v -> {
      // A ProcedureScope among the values is rejected with a NullPointerException.
      if (v instanceof ProcedureScope)
      {
        throw null;
      }
    });
    return valuesCopy;
  }

  @Override
  public void addValues(final Method2 valueOwner,
                        final String variable,
                        final Set<Method2> newValues)
  {
    strict = false;

    // An empty add leaves the children and the hash as they are, but strict has already been
    // cleared above.
    if (newValues.isEmpty())
    {
      return;
    }
    // Children must copy the shared map before super mutates it.
    flushChildren();
    hashDirty = true;
    super.addValues(valueOwner, variable, newValues);
    Set<Method2> results = getValues(valueOwner, variable);
    removeStaleVariables(results);

  }

  /**
   * Removes each Resolvable from the given set whose delegate is also in the set, or owns one of
   * its values. For example, with {r, D} where r's delegate is D, only {D} remains.
   */
  private void removeStaleVariables(final Set<Method2> results)
  {
    strict = false;

    Set<Resolvable> variables = collectVariables(results);
    Set<Method2> valueOwners = TypeObject.ownersOf(results);
    for (Resolvable x : variables)
    {
      Method2 x1 = x.getDelegate();
      if (results.contains(x1) || valueOwners.contains(x1))
      {
        results.remove(x);
      }
    }
  }

  private static Set<Resolvable> collectVariables(
      final Set<Method2> tunings)
  {
    return
        tunings.stream().filter(d -> d instanceof Resolvable)
            .map(d -> (Resolvable) d)
            .collect(Collectors.toSet());
  }

  @Override
  public void mergeFrom(ScopedValueStore<Method2> other)
  {
    if (strict)
    {
      strict = ((TypeAnalysisState2) other).strict;
    }
    // Same ordering as in addValues: live views copy the map before the merge writes into it.
    flushChildren();
    hashDirty = true;
    super.mergeFrom(other);
    TypeAnalysisState2 x = this;
    strict = false;
    // Replace every value set with a fresh copy; a ProcedureScope is rejected.
    for (Method2 owner : x.valuesByOwner.keySet())
    {
      Map<String, Set<Method2>> byVariable = x.valuesByOwner.get(owner);
      for (String variable : byVariable.keySet())
      {
        Set<Method2> values = byVariable.get(variable);
        Set<Method2> copy = new HashSet<>();
        for (Method2 value : values)
        {
          if (value instanceof ProcedureScope)
          {
            throw null;
          }
          copy.add(value);
        }
        byVariable.put(variable, copy);
      }
    }
  }

  /**
   * Only the mappings go into the hash. States that differ only in strict share a hash code, which
   * still agrees with equals.
   */
  @Override
  public int hashCode()
  {
    if (hashDirty)
    {
      cachedHash = valuesByOwner.hashCode();
      hashDirty = false;
    }
    return cachedHash;
  }

  private void flushChildren()
  {
    for (WeakReference<CopyOnWriteTypeState> child : children)
    {
      CopyOnWriteTypeState c = child.get();
      if (c != null)
      {
        c.materialize();
      }
    }
    // Views are registered anew after each flush, because the ones already materialized no longer
    // share this map.
    children = new LinkedList<>();
  }

  @Override
  public final void mergeInto(
      Set<Method2> result, Set<Method2> newInfo)
  {
    result.addAll(newInfo);
    // The result set is changed in place: the new values are added, then redundant Resolvables are
    // pruned.
    removeStaleVariables(result);
  }

  private TypeAnalysisState2 newChildView()
  {
    CopyOnWriteTypeState child = new CopyOnWriteTypeState(this);
    // The weak reference lets the view be collected, but a flush still materializes it while it is
    // reachable.
    children.add(new WeakReference<>(child));
    return child;
  }

  @Override
  public void removeValues(final Method2 variableScope, final String variable,
                           final Set<Method2> valuesToRemove)
  {
    strict = false;
    flushChildren();
    hashDirty = true;
    super.removeValues(variableScope, variable, valuesToRemove);
  }

  @Override
  public boolean equals(Object other)
  {
    if (this == other)
    {
      return true;
    }
    if (!(other instanceof TypeAnalysisState2))
    {
      return false;
    }

    TypeAnalysisState2 cmp = (TypeAnalysisState2) other;
    // Two states with the same mappings but different strict flags are not equal.
    boolean b = strict == cmp.strict;
    return b && valuesByOwner.equals(cmp.valuesByOwner);
  }

  @Override
  public String toString()
  {
    return "TypeAnalysisState{" +
        "mappings=" + valuesByOwner +
        '}';
  }

  /**
   * Builds a JSON-like dump from labels. For example, owner A with x to {B, C} gives
   * [{"Method2":A,"Mapping":{"x":[B,C]}}], and an empty state gives []. Order follows the maps'
   * iteration order. A non-empty state has strict cleared by appendEntry.
   */
  public final String describe()
  {
    StringBuilder builder = new StringBuilder();

    builder.append("[");

    for (var entry : valuesByOwner.entrySet())
    {
      appendEntry(builder, entry);
    }

    // Drops the trailing comma left by the last appended entry.
    if (!valuesByOwner.isEmpty())
    {
      builder.deleteCharAt(builder.length() - 1);
    }

    builder.append("]");

    return builder.toString();
  }

  private void appendEntry(final StringBuilder builder,
                           final Map.Entry<Method2, Map<String, Set<Method2>>> entry)
  {
    strict = false;

    builder.append("{\"Method2\":");
    builder.append(entry.getKey().getLabel());
    builder.append(",\"Mapping\":{");

    for (var subEntry : entry.getValue().entrySet())
    {
      StringBuilder builder2 = builder;
      strict = false;
      builder2.append("\"");
      builder2.append(subEntry.getKey());
      builder2.append("\":[");

      Method2 scope;
      for (Method2 v : subEntry.getValue())
      {
        scope = v;
        builder2.append(scope.getLabel());
        builder2.append(",");
      }



      // Each value and each variable list is followed by a comma. These deletions trim the last
      // one before the closing bracket.
      if (!subEntry.getValue().isEmpty())
      {
        builder.deleteCharAt(builder.length() - 1);
      }
      builder.append("],");
    }

    if (!entry.getValue().isEmpty())
    {
      builder.deleteCharAt(builder.length() - 1);
    }

    builder.append("}},");
  }

  /**
   * The union of every value stored under owner x, across all of its variables.
   */
  public Set<Method2> resolveTypes(Method2 x)
  {

    return
        getEntries(x).stream()
            .map(NamedValues::getValues)
            .flatMap(Collection::stream)
            .collect(Collectors.toSet());
  }

  /**
   * Applies resolveTypes to each member of x and unions the results. One step of this is what the
   * closure loop in TypeInferenceBase takes.
   */
  public final Set<Method2> expandTypes(Set<Method2> x)
  {
    return x.stream().map(this::resolveTypes)
        .flatMap(Collection::stream).collect(Collectors.toSet());
  }

  /**
   * Returns a view that shares the mappings until the first write on either side. It does not make
   * a deep copy.
   */
  @Override
  public final ScopedValueStore copy()
  {
    return newChildView();
  }

  @Override
  public Object clone()
  {
    return newChildView();
  }
}
