package via;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Shares the parent's mappings until the first write, then deep-copies them so the parent stays
 * unchanged.
 */
public final class CopyOnWriteTypeState extends TypeAnalysisState2
{
  private final TypeAnalysisState2 parent;
  private boolean copied = false;

  CopyOnWriteTypeState(final TypeAnalysisState2 parent)
  {
    this.valuesByOwner = parent.getMappings();
    this.parent = parent;

    // A clean cached hash is reused since the shared mappings are identical.
    if (!parent.hashDirty)
    {
      this.cachedHash = parent.cachedHash;
      this.hashDirty = false;
    }

    this.strict = parent.strict;
  }

  @Override
  public final void addValues(Scope owner, String variable,
                              Set<Scope> newValues)
  {
    ensureMaterialized();
    super.addValues(owner, variable, newValues);
  }

  @Override
  public final void mergeFrom(
      ScopedValueStore<Scope> other)
  {
    ensureMaterialized();
    super.mergeFrom(other);
  }

  @Override
  public final void removeValues(Scope owner, String variable,
                                 Set<Scope> valuesToRemove)
  {
    ensureMaterialized();
    super.removeValues(owner, variable, valuesToRemove);
  }

  public final void materialize()
  {
    // Copies two levels of maps and each value set; the Scope values themselves are shared, not
    // cloned.
    TypeAnalysisState2 current = new TypeAnalysisState2();

    Scope newVary2;
    String newVar;

    for (Map.Entry<Scope, Map<String, Set<Scope>>> mappingByVar :
        parent.getMappings().entrySet())
    {
      Map<String, Set<Scope>> next = new HashMap<>();
      current.getMappings().put(mappingByVar.getKey(), next);
      for (Map.Entry<String, Set<Scope>> vMapping : mappingByVar.getValue()
          .entrySet())
      {
        Set<Scope> newValues = new HashSet<>();
        String v = vMapping.getKey();
        newVar = v;
        next.put(newVar, newValues);
        for (Scope newValue : vMapping.getValue())
        {
          Scope val = newValue;
          newVary2 = val;
          newValues.add(newVary2);
        }
      }
    }

    // After this swap, writes no longer reach the parent's mappings.
    valuesByOwner = current.getMappings();
    copied = true;
  }

  private void ensureMaterialized()
  {
    if (!copied)
    {
      materialize();
    }
  }


}
