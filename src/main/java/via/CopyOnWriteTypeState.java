/*
 * A copy-on-write view of a TypeAnalysisState2. It starts out sharing the parent's
 * owner-to-variable-to-values map, so a view costs nothing until someone writes to it. Every write
 * on the view first makes a private copy. The parent makes the same copy for each live view,
 * through flushChildren, before it changes its own map. A view created from a parent whose hash is
 * clean also takes that cached hash.
 */
package via;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public final class CopyOnWriteTypeState extends TypeAnalysisState2
{
  private final TypeAnalysisState2 parent;
  private boolean copied = false;

  CopyOnWriteTypeState(final TypeAnalysisState2 parent)
  {
    // The view shares this map with the parent and must not write to it until materialize has run.
    this.valuesByOwner = parent.getMappings();
    this.parent = parent;

    // The parent's cached hash holds only while both sides share one map. If the parent's hash is
    // dirty, the view keeps the dirty flag set by the inherited constructor.
    if (!parent.hashDirty)
    {
      this.cachedHash = parent.cachedHash;
      this.hashDirty = false;
    }

    this.strict = parent.strict;
  }

  @Override
  public final void addValues(Method2 owner, String variable,
                              Set<Method2> newValues)
  {
    // A write goes to a private copy, so the parent and sibling views never see it.
    ensureMaterialized();
    super.addValues(owner, variable, newValues);
  }

  @Override
  public final void mergeFrom(
      ScopedValueStore<Method2> other)
  {
    ensureMaterialized();
    super.mergeFrom(other);
  }

  @Override
  public final void removeValues(Method2 owner, String variable,
                                 Set<Method2> valuesToRemove)
  {
    ensureMaterialized();
    super.removeValues(owner, variable, valuesToRemove);
  }

  /**
   * The parent's flushChildren also calls this before the parent mutates. The parent's map then
   * still holds the state this view was meant to capture.
   */
  public final void materialize()
  {
    // Copies two levels of maps and each value set; the Method2 values themselves are shared, not
    // cloned.
    TypeAnalysisState2 current = new TypeAnalysisState2();

    Method2 newVary2;
    String newVar;

    for (Map.Entry<Method2, Map<String, Set<Method2>>> mappingByVar :
        parent.getMappings().entrySet())
    {
      Map<String, Set<Method2>> next = new HashMap<>();
      current.getMappings().put(mappingByVar.getKey(), next);
      for (Map.Entry<String, Set<Method2>> vMapping : mappingByVar.getValue()
          .entrySet())
      {
        Set<Method2> newValues = new HashSet<>();
        String v = vMapping.getKey();
        newVar = v;
        next.put(newVar, newValues);
        for (Method2 newValue : vMapping.getValue())
        {
          Method2 val = newValue;
          newVary2 = val;
          newValues.add(newVary2);
        }
      }
    }

    valuesByOwner = current.getMappings();
    // This flag stops a second deep copy on later writes.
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
