package via;

import java.lang.ref.WeakReference;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * Value store that hands out copy-on-write children and caches its hash until a write.
 */
public class TypeAnalysisState2 extends ScopedValueStore<Scope>
{
  boolean hashDirty;
  /**
   * Weak references let unused children be collected without being materialized.
   */
  private List<WeakReference<CopyOnWriteTypeState>> children;
  int cachedHash;
  boolean strict = false;

  final Map<Scope, Map<String, Set<Scope>>> getMappings()
  {
    return valuesByOwner;
  }

  public TypeAnalysisState2()
  {
    hashDirty = true;
    this.children = new LinkedList<>();
  }

  /**
   * Only here does strict start true; any add, remove or merge clears it.
   */
  public TypeAnalysisState2(byte b)
  {
    this.strict = true;
    hashDirty = true;
    this.children = new LinkedList<>();
  }

  @Override
  public final Set<Scope> getValues(final Scope valueOwner,
                                    final String variable)
  {
    Set<Scope> values = super.getValues(valueOwner, variable);

    // Callers get a copy, so changing the returned set leaves the store unchanged.
    Set<Scope> valuesCopy = new HashSet<>(values);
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
  public void addValues(final Scope valueOwner,
                        final String variable,
                        final Set<Scope> newValues)
  {
    strict = false;

    // Empty adds return early, before children are flushed or the hash marked dirty.
    if (newValues.isEmpty())
    {
      return;
    }
    // Children must copy before this state changes, since they still share its maps.
    flushChildren();
    hashDirty = true;
    super.addValues(valueOwner, variable, newValues);
    Set<Scope> results = getValues(valueOwner, variable);
    removeStaleVariables(results);

  }

  private void removeStaleVariables(final Set<Scope> results)
  {
    strict = false;

    Set<Resolvable> variables = collectVariables(results);
    // A Resolvable is dropped once its target, or its target's owner, is already among the values.
    Set<Scope> valueOwners = TypeObject.ownersOf(results);
    for (Resolvable x : variables)
    {
      Scope x1 = x.getTarget();
      if (results.contains(x1) || valueOwners.contains(x1))
      {
        results.remove(x);
      }
    }
  }

  private static Set<Resolvable> collectVariables(
      final Set<Scope> tunings)
  {
    return
        tunings.stream().filter(d -> d instanceof Resolvable)
            .map(d -> (Resolvable) d)
            .collect(Collectors.toSet());
  }

  @Override
  public void mergeFrom(ScopedValueStore<Scope> other)
  {
    // A strict state stays strict only if the other is too, though strict is cleared again after
    // the merge.
    if (strict)
    {
      strict = ((TypeAnalysisState2) other).strict;
    }
    flushChildren();
    hashDirty = true;
    super.mergeFrom(other);
    TypeAnalysisState2 x = this;
    strict = false;
    // Replace every value set with a fresh copy; a ProcedureScope is rejected.
    for (Scope owner : x.valuesByOwner.keySet())
    {
      Map<String, Set<Scope>> byVariable = x.valuesByOwner.get(owner);
      for (String variable : byVariable.keySet())
      {
        Set<Scope> values = byVariable.get(variable);
        Set<Scope> copy = new HashSet<>();
        for (Scope value : values)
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

  /**
   * Every live child materializes, then the list resets because no child shares the maps any more.
   */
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
    children = new LinkedList<>();
  }

  @Override
  public final void mergeInto(
      Set<Scope> result, Set<Scope> newInfo)
  {
    result.addAll(newInfo);
    removeStaleVariables(result);
  }

  private TypeAnalysisState2 newChildView()
  {
    CopyOnWriteTypeState child = new CopyOnWriteTypeState(this);
    children.add(new WeakReference<>(child));
    return child;
  }

  @Override
  public void removeValues(final Scope variableScope, final String variable,
                           final Set<Scope> valuesToRemove)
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
    // Equal mappings with differing strict flags compare unequal, while hashCode ignores strict.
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
   * Builds a JSON-like listing; trailing commas are trimmed after each non-empty group.
   */
  public final String describe()
  {
    StringBuilder builder = new StringBuilder();

    builder.append("[");

    for (var entry : valuesByOwner.entrySet())
    {
      appendEntry(builder, entry);
    }

    if (!valuesByOwner.isEmpty())
    {
      builder.deleteCharAt(builder.length() - 1);
    }

    builder.append("]");

    return builder.toString();
  }

  private void appendEntry(final StringBuilder builder,
                           final Map.Entry<Scope, Map<String, Set<Scope>>> entry)
  {
    strict = false;

    builder.append("{\"Scope\":");
    builder.append(entry.getKey().getLabel());
    builder.append(",\"Mapping\":{");

    for (var subEntry : entry.getValue().entrySet())
    {
      StringBuilder builder2 = builder;
      strict = false;
      builder2.append("\"");
      builder2.append(subEntry.getKey());
      builder2.append("\":[");

      Scope scope;
      for (Scope v : subEntry.getValue())
      {
        scope = v;
        builder2.append(scope.getLabel());
        builder2.append(",");
      }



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

  public Set<Scope> resolveTypes(Scope x)
  {

    return
        getEntries(x).stream()
            .map(NamedValues::getValues)
            .flatMap(Collection::stream)
            .collect(Collectors.toSet());
  }

  public final Set<Scope> expandTypes(Set<Scope> x)
  {
    return x.stream().map(this::resolveTypes)
        .flatMap(Collection::stream).collect(Collectors.toSet());
  }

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
