/*
 * Implements copy-on-write cloning of a type analysis state: the clone shares the source's
 * mappings until one of its overridden mutators runs, which first deep-copies them. The source
 * also activates its weakly referenced clones before it mutates, so neither side sees the other's
 * later changes.
 */
package org.lorlerix.analysis.types.analysis;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.lorlerix.analysis.AnalysisState;
import org.lorlerix.analysis.ar.nodes.ARType;

public class LazyClonedAnalysisState extends TypeAnalysisState {

  private boolean isActivated = false;

  @SuppressWarnings("CopyConstructorMissesField")
  LazyClonedAnalysisState(TypeAnalysisState source) {
    this.mappings = source.mappings;
    // The cached hash is reused only when the source's cache is clean; otherwise the dirty flag
    // stays true and hashCode recomputes it.
    if (!source.hashCodeDirty) {
      this.mappingsHashCode = source.mappingsHashCode;
      this.hashCodeDirty = false;
    }
  }

  @Override
  public void addMapping(ARType target, String identifier, Set<ARType> accessPoints) {
    activateIfNecessary();
    super.addMapping(target, identifier, accessPoints);
  }

  @Override
  public void join(AnalysisState secondState) {
    activateIfNecessary();
    super.join(secondState);
  }

  @Override
  public void removeMappings(ARType scope, String identifier, Set<ARType> accessPoints) {
    activateIfNecessary();
    super.removeMappings(scope, identifier, accessPoints);
  }

  @Override
  protected Map<String, Set<ARType>> removeMappings(ARType scope) {
    activateIfNecessary();
    return super.removeMappings(scope);
  }

  /**
   * Perform a deep copy of all the entries of the state map.
   */
  public void activate() {
    // Only this temporary state's fresh empty map is used; each nested map and set is rebuilt, so
    // nothing mutable stays shared.
    TypeAnalysisState tmp = new TypeAnalysisState();
    for (Map.Entry<ARType, Map<String, Set<ARType>>> entry : mappings.entrySet()) {
      Map<String, Set<ARType>> newEntry = new HashMap<>();
      tmp.mappings.put(entry.getKey(), newEntry);
      for (Map.Entry<String, Set<ARType>> stringSetEntry : entry.getValue().entrySet()) {
        newEntry.put(stringSetEntry.getKey(), new HashSet<>(stringSetEntry.getValue()));
      }
    }
    // The copy is swapped in only once it is complete, which leaves the source's map untouched.
    mappings = tmp.mappings;
    isActivated = true;
  }

  private void activateIfNecessary() {
    if (!isActivated) {
      activate();
    }
  }
}
