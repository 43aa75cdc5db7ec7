package org.lorlerix.analysis.types.analysis;

import java.lang.ref.WeakReference;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.lorlerix.analysis.AnalysisState;
import org.lorlerix.analysis.ar.nodes.ARType;
import org.lorlerix.analysis.ar.nodes.BoundedMethod;
import org.lorlerix.analysis.ar.nodes.LazyARFile;
import org.lorlerix.analysis.ar.nodes.LazyType;
import org.lorlerix.analysis.ar.nodes.TypeInstance;

import via.ComparisonResult;
import via.TypedName;
import via.DependencyHashes;

/**
 * The state of the analysis of type references that maps locations to Sets of types describing their potential
 * referenced types.
 */
public class TypeAnalysisState extends AnalysisState {

  /**
   * Scope, then identifier, then the set of possible types. Callers keep scopes with at least one
   * identifier, and identifiers with a non-empty set, except where join or cleanAndUpdateLazyFiles
   * copy empty entries in.
   */
  protected Map<ARType, Map<String, Set<ARType>>> mappings;
  int mappingsHashCode;
  boolean hashCodeDirty = true;

  /**
   * Weak references let a clone that is no longer reachable be collected without this state
   * keeping it alive.
   */
  private List<WeakReference<LazyClonedAnalysisState>> lazyClones = new LinkedList<>();

  TypeAnalysisState() {
    mappings = new HashMap<>();
  }

  public static TypeAnalysisState empty() {
    return new TypeAnalysisState();
  }

  /**
   * Get the mapping, if exists.
   *
   * @param scope      the scope of the identifier we wish to get its mapping
   * @param identifier the identifier name
   * @return the mapping, if exists. If no mapping found, returns an empty set.
   */
  public Set<ARType> getMapping(ARType scope, String identifier) {
    Map<String, Set<ARType>> scopedIdentifierMappings;
    Set<ARType> accessPoints;

    scope = getUnboundedType(scope);

    if ((scopedIdentifierMappings = this.mappings.get(scope)) != null) {
      // An empty set is treated like a missing identifier.
      if (!(accessPoints = scopedIdentifierMappings.getOrDefault(identifier, Collections.emptySet())).isEmpty()) {
        Set<ARType> result = new HashSet<>(accessPoints);
        accessPoints.forEach(accessPoint -> {
          // Ready LazyARFiles also contribute the types their file makes accessible under this
          // identifier, so a lookup can return more than was stored.
          if (accessPoint instanceof LazyARFile && ((LazyARFile) accessPoint).isReady()) {
            result.addAll(accessPoint.getARFile().getAccessibleTypes(identifier));
          }
        });
        return new HashSet<>(result);
      }
    }

    return new HashSet<>();
  }

  public Set<TypedName> getMappings(ARType scope){
    Set<TypedName> mappings = new HashSet<>();
    Map<String, Set<ARType>> scopedIdentifierMappings = this.mappings.get(getUnboundedType(scope));
    if (scopedIdentifierMappings != null){
      for (Map.Entry<String,Set<ARType>> entry:scopedIdentifierMappings.entrySet()){
        mappings.add(new TypedName(entry.getKey(),new HashSet<>(entry.getValue())));
      }
    }
    return mappings;
  }

  /**
   * Resolve the set of ARTypes mapped to the given identifier in the given scope.
   *
   * @param scope             the scope within which the identifier is referenced
   * @param identifier        the name of the variable to map
   * @return the set of ARTypes are mapped with the given identifier if found, empty set otherwise
   */
  public Set<ARType> resolveMapping(ARType scope, String identifier) {
    ARType resolvingScope;
    if ((resolvingScope = DependencyHashes.cachedScopes(scope, identifier)) == null) {
      return new HashSet<>();
    }
    return getMapping(resolvingScope, identifier);
  }

  /**
   * Adds the given types to the types mapped from the given scope and name.
   *
   * @param scope             the scope in which the entity can be referenced
   * @param identifier        the referenced name
   * @param types             the types that the entity maps to
   */
  public void addMapping(ARType scope, String identifier, Set<ARType> types) {
    // An empty addition changes nothing, so it skips activating clones and leaves the cached hash
    // valid.
    if (types.isEmpty()) {
      return;
    }

    // Clones still share this map, so they must take their own copies before any in-place mutation
    // here.
    activateClones();

    // Mappings under a BoundedMethod are stored under its invoked type, so both resolve to the
    // same key.
    scope = getUnboundedType(scope);

    hashCodeDirty = true;
    mappings.putIfAbsent(scope, new HashMap<>());
    Map<String, Set<ARType>> scopedIdentifierMappings;
    (scopedIdentifierMappings = mappings.get(scope))
      .putIfAbsent(identifier, new HashSet<>());
    Set<ARType> identifierAccessPoints = scopedIdentifierMappings.get(identifier);
    identifierAccessPoints.addAll(types);
    // This keeps a LazyType out of the set once its wrapped type, or a class of an instance in the
    // set, is present.
    removeExcessLazyTypes(identifierAccessPoints);
  }

  /**
   * Removes all LazyTypes whose wrapped type is contained in the given set or is the class of an instance in it.
   *
   * @param types the set from which the types will be removed
   */
  private void removeExcessLazyTypes(Set<ARType> types) {
    Set<LazyType> lazyTypes = getLazyTypes(types);
    Set<ARType> instancesClasses = TypeInstance.getInstancesClasses(types);

    // Iterates a separate snapshot of LazyTypes, so removing from types inside the loop does not
    // disturb this iteration.
    for (LazyType lazyType : lazyTypes) {
      ARType wrapped = lazyType.getWrapped();

      if (types.contains(wrapped) || instancesClasses.contains(wrapped)) {
        types.remove(lazyType);
      }
    }
  }

  /**
   * Returns the subset of LazyTypes contained in the given set.
   *
   * @param accessPoints the set to filter
   */
  private Set<LazyType> getLazyTypes(Set<ARType> accessPoints) {
    return accessPoints.stream()
      .filter(accessPoint -> accessPoint instanceof LazyType)
      .map(accessPoint -> (LazyType) accessPoint)
      .collect(Collectors.toSet());
  }

  /**
   * Returns a BoundedMethod's invoked type when the given type is one.
   *
   * @param scope the given type
   * @return the unbounded type
   */
  private ARType getUnboundedType(ARType scope) {
    if (scope instanceof BoundedMethod) {
      scope = ((BoundedMethod) scope).getInvoked();
    }
    return scope;
  }

  /**
   * Searches in all the existing mappings for LazyARFiles that are ready, and replaces them with their represented
   * files in case those are not already in the mapping.
   */
  public void cleanAndUpdateLazyFiles() {
    // This mutates without calling activateClones or marking the hash dirty, so it relies on
    // callers like join having done both.
    for (ARType scope : mappings.keySet()) {
      Map<String, Set<ARType>> scopedIdentifierMappings = mappings.get(scope);
      for (String identifier : scopedIdentifierMappings.keySet()) {
        Set<ARType> identifierAccessPoints = scopedIdentifierMappings.get(identifier);
        Set<ARType> newAccessPoints = new HashSet<>();
        for (ARType accessPoint : identifierAccessPoints) {
          // A ready LazyARFile is swapped for its file unless the file is already in the set, in
          // which case the lazy entry is kept.
          if (accessPoint instanceof LazyARFile && ((LazyARFile) accessPoint).isReady() && !identifierAccessPoints.contains(accessPoint.getARFile())) {
            // add the new type
            newAccessPoints.add(accessPoint.getARFile());
          } else {
            // keep the current type
            newAccessPoints.add(accessPoint);
          }
        }
        // Replacing the value for an existing key is not a structural change, so the enclosing
        // keySet iteration stays valid.
        scopedIdentifierMappings.put(identifier, newAccessPoints);
      }
    }
  }

  @Override
  public void join(AnalysisState secondState) {
    activateClones();

    // Throws ClassCastException for any other kind of AnalysisState.
    TypeAnalysisState other = (TypeAnalysisState) secondState;
    hashCodeDirty = true;

    for (Map.Entry<ARType, Map<String, Set<ARType>>> otherMappingsEntry : other.mappings.entrySet()) {
      ARType scope = otherMappingsEntry.getKey();
      Map<String, Set<ARType>> otherScopedMappings = otherMappingsEntry.getValue();

      mappings.putIfAbsent(scope, new HashMap<>());
      Map<String, Set<ARType>> scopedIdentifierMappings = mappings.get(scope);
      for (Map.Entry<String, Set<ARType>> otherIdentifierEntry : otherScopedMappings.entrySet()) {
            String identifier = otherIdentifierEntry.getKey();
            scopedIdentifierMappings.putIfAbsent(identifier, new HashSet<>());
            Set<ARType> identifierAccessPoints = scopedIdentifierMappings.get(identifier);
            identifierAccessPoints.addAll(otherIdentifierEntry.getValue());
            removeExcessLazyTypes(identifierAccessPoints);
          }
    }

    cleanAndUpdateLazyFiles();
  }

  @Override
  public TypeAnalysisState clone() {
    LazyClonedAnalysisState newState = new LazyClonedAnalysisState(this);
    lazyClones.add(new WeakReference<>(newState));
    return newState;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (!(o instanceof TypeAnalysisState)) return false;
    TypeAnalysisState that = (TypeAnalysisState) o;
    // Equality compares only the mappings, matching hashCode; lazy-clone bookkeeping and cached
    // hash values are ignored.
    return mappings.equals(that.mappings);
  }

  @Override
  public boolean isHigherOrEqualInLatticeThan(AnalysisState other) {
    ComparisonResult result;
    // Higher means this state's mappings are a superset of the other's at every scope and
    // identifier.
    return (result = compareToSecond(other)) == ComparisonResult.HIGHER || result == ComparisonResult.EQUAL;
  }

  private ComparisonResult compareToSecond(AnalysisState other) {
    if (!(other instanceof TypeAnalysisState)) {
      return ComparisonResult.LOWER_OR_INCOMPARABLE;
    }
    TypeAnalysisState otherState = (TypeAnalysisState) other;

    // by vacuity of universal quantification, if this map is size 0, then the first loop will be skipped
    if (otherState.mappings.size() > this.mappings.size()) {
      return ComparisonResult.LOWER_OR_INCOMPARABLE;
    }

    boolean strictlyHigher = this.mappings.size() > otherState.mappings.size();
    for (Map.Entry<ARType, Map<String, Set<ARType>>> otherEntry : otherState.mappings.entrySet()) {
      // Check existence of scoped mappings
      ARType otherScope = otherEntry.getKey();
      Map<String, Set<ARType>> thisScopedMappings;
      if ((thisScopedMappings = this.mappings.get(otherScope)) == null) {
        return ComparisonResult.LOWER_OR_INCOMPARABLE;
      }

      // get otherScopedMappings
      Map<String, Set<ARType>> otherScopedMappings = otherEntry.getValue();
      // By vacuity of universal quantification, if the map is size 0, then the second loop will be skipped.
      if (thisScopedMappings.size() > otherScopedMappings.size()) {
        strictlyHigher = true;
      }
      for (Map.Entry<String, Set<ARType>> otherMappingEntry : otherScopedMappings.entrySet()) {
        // Check if otherMappingEntry is in this.mappings
        // Check existence of mapping
        Set<ARType> thisEntryValue;
        // A missing identifier, or a set that does not contain all of the other's types, makes the
        // pair lower or incomparable.
        if ((thisEntryValue = thisScopedMappings.get(otherMappingEntry.getKey())) != null
              && thisEntryValue.containsAll(otherMappingEntry.getValue())) {
          if (thisEntryValue.size() > otherMappingEntry.getValue().size()) {
            strictlyHigher = true;
          }
        } else {
          return ComparisonResult.LOWER_OR_INCOMPARABLE;
        }
      }
    }
    if (strictlyHigher) {
      return ComparisonResult.HIGHER;
    } else {
      return ComparisonResult.EQUAL;
    }
  }

  @Override
  public boolean isStrictlyHigherInLatticeThan(AnalysisState other) {
    if (compareToSecond(other) == ComparisonResult.HIGHER) {
      return true;
    } else {
      return false;
    }
  }

  @Override
  public int hashCode() {
    // The hash is recomputed only after a mutation, since hashing the nested maps walks every set.
    if (hashCodeDirty) {
      mappingsHashCode = mappings.hashCode();
      hashCodeDirty = false;
    }

    return mappingsHashCode;
  }

  /**
   * Removes the given accessPoints from the mappings of the given identifier in the given scope and removes mappings
   * that become empty.
   *
   * @param scope the scope from which the mapping should be removed
   * @param identifier the identifier which represents the mapping
   * @param accessPoints the accessPoints to be removed
   */
  public void removeMappings(ARType scope, String identifier, Set<ARType> accessPoints) {
    activateClones();

    scope = getUnboundedType(scope);

    hashCodeDirty = true;

    Map<String, Set<ARType>> scopedMappings;
    Set<ARType> identifierMappings;

    if ((scopedMappings = mappings.get(scope)) != null) {
      if ((identifierMappings = scopedMappings.get(identifier)) != null) {
        identifierMappings.removeAll(accessPoints);
        if (identifierMappings.isEmpty()) {
          scopedMappings.remove(identifier);
        }
      }
    }

    // Empty scopes are dropped, so an empty map never lingers under a scope key.
    if (scopedMappings != null && scopedMappings.isEmpty()) {
      mappings.remove(scope);
    }
  }

  /**
   * Removes all of the existing mappings addressing the given scope and identifier.
   *
   * @param scope      the scope from which the mapping should be removed
   * @param identifier the identifier which represents the mapping
   */
  public void removeMappings(ARType scope, String identifier) {
    // A missing scope throws NullPointerException here. A missing identifier passes null into
    // removeAll, which also throws.
    removeMappings(scope, identifier, mappings.get(scope).get(identifier));
  }

  /**
   * Removes all of the existing mappings addressing the given scope.
   *
   * @param scope      the scope from which the mappings should be removed
   * @return the removed mappings, or null if there were none
   */
  protected Map<String, Set<ARType>> removeMappings(ARType scope) {
    scope = getUnboundedType(scope);
    // When there is nothing to remove, this returns early so clones are not activated and the hash
    // is left valid.
    if (!mappings.containsKey(scope)) {
      return null;
    }

    activateClones();

    hashCodeDirty = true;
    return mappings.remove(scope);
  }

  /**
   * Filters out all mappings which do not have a scope from a given set of scopes.
   *
   * @param scopes the scopes to keep
   */
  public void keepOnlyMappings(Set<ARType> scopes) {
    // Keys are collected into a list first, because removing while streaming over keySet would
    // break the iteration.
    mappings.keySet().stream()
      .filter(type -> !scopes.contains(type))
      .collect(Collectors.toList())
      .forEach(this::removeMappings);
  }

  /**
   * Forces the activation of all lazy clones.
   */
  private void activateClones() {
    // Every live clone copies before this state changes. The list is then reset, because activated
    // clones no longer share anything.
    for (WeakReference<LazyClonedAnalysisState> lazyClone : lazyClones) {
      LazyClonedAnalysisState clone;
      if ((clone = lazyClone.get()) != null) {
        clone.activate();
      }
    }

    lazyClones = new LinkedList<>();
  }

  private boolean hasMapping(String scopeName, String identifier) {
    return mappings.keySet().stream()
      .filter(scope -> scope.getName().equals(scopeName))
      .findFirst()
      .filter(scope ->
        !mappings.getOrDefault(scope, Collections.emptyMap())
                 .getOrDefault(identifier, Collections.emptySet()).isEmpty())
      .isPresent();
  }

  @Override
  public String toString() {
    return "TypeAnalysisState{" +
           "mappings=" + mappings +
           '}';
  }

  /**
   * Translates the state to a json string.
   */
  public String toJsonString(){
    StringBuilder jsonString = new StringBuilder();
    jsonString.append("[");
    for (Map.Entry<ARType, Map<String, Set<ARType>>> entry: mappings.entrySet()){ // scope-mapping entry
      addScopeToMappingEntryToJsonString(jsonString, entry);
    }
    // An empty map leaves no trailing comma, and deleting a character would remove the opening
    // bracket. Example: one scope gives "[{...}},", which trims to "[{...}}]".
    if (!mappings.isEmpty()){ // in case the mappings is empty we don't want to delete, it will delete the "["
      jsonString.deleteCharAt(jsonString.length()-1); // delete the last ","
    }
    jsonString.append("]");
    return jsonString.toString();
  }

  /**
   * Translates a scope-mapping entry to a json string and adds it to the given jsonString StringBuilder.
   */
  private void addScopeToMappingEntryToJsonString(StringBuilder jsonString, Map.Entry<ARType, Map<String, Set<ARType>>> scopeToMappingEntry) {
    jsonString.append("{\"Scope\":");
    jsonString.append(scopeToMappingEntry.getKey().toJsonString());
    jsonString.append(",\"Mapping\":{");
    for (Map.Entry<String,Set<ARType>> identifierToTypesEntry: scopeToMappingEntry.getValue().entrySet()){
      addIdentifierToTypesToJsonString(jsonString, identifierToTypesEntry);
    }
    if (!scopeToMappingEntry.getValue().isEmpty()){
      jsonString.deleteCharAt(jsonString.length()-1); // delete the last ",", in case of no types, we don't want to delete the "{"
    }
    // The trailing comma here is trimmed by the caller once the last entry is written.
    jsonString.append("}},");
  }

  /**
   * Translates a identifier-types entry to a json string and adds it to the given jsonString StringBuilder.
   */
  private void addIdentifierToTypesToJsonString(StringBuilder jsonString, Map.Entry<String, Set<ARType>> identifierToTypesEntry) {
    jsonString.append("\"");
    jsonString.append(identifierToTypesEntry.getKey());
    jsonString.append("\":[");
    for (ARType currentType : identifierToTypesEntry.getValue()){
      jsonString.append(currentType.toJsonString());
      jsonString.append(",");
    }
    if (!identifierToTypesEntry.getValue().isEmpty()){
      jsonString.deleteCharAt(jsonString.length()-1); // delete the last ",", in case of no types, we don't want to delete the "["
    }
    // The trailing comma separates identifiers and is trimmed by the caller after the last one.
    jsonString.append("],");
  }

  /**
   * @param scope a scope
   *
   * @return Set of types that are mapped to any identifier on the given scope.
   */
  public Set<ARType> getTypesMappedFrom(ARType scope){
    return getMappings(scope)
      .stream()
      .map(TypedName::getTypes)
      .flatMap(Collection::stream)
      .collect(Collectors.toSet());
  }

  /**
   * @param scopes a set of scopes
   *
   * @return Set of types that are mapped to any identifier on the given scopes.
   */
  public Set<ARType> getTypesMappedFrom(Set<ARType> scopes) {
    return scopes.stream()
      .map(this::getTypesMappedFrom)
      .flatMap(Set::stream)
      .collect(Collectors.toSet());
  }
}
