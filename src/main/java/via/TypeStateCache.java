/*
 * Caches analysis results by pairing a key with an interned state id. entryIds maps (type entry,
 * state id) and pairIds maps (integer, state id) to result state ids, and all states are interned
 * in one StateIndex. Each lookup first turns the given state into its id, and a state that was
 * never interned gives null or false without consulting the maps. Type-entry lookups first
 * restrict the state, through the AnalysisContext, to what the entry's type can reach.
 */
package via;

import com.google.common.collect.Maps;
import com.google.common.collect.Multimap;
import com.google.common.collect.Multimaps;
import com.google.common.collect.Sets;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.lorlerix.analysis.AnalysisState;
import org.lorlerix.analysis.ar.nodes.ARType;
import org.lorlerix.analysis.ar.nodes.ARTypeEntry;

public final class TypeStateCache {

    public final Map<IndexedPair<ARTypeEntry, Integer>, Integer> entryIds = new HashMap<>();
    final Map<IndexedPair<Integer, Integer>, Integer> pairIds = new HashMap<>();
    final Multimap<IndexedPair<Integer, Integer>, Integer> pendingIds;
    final Map<Integer, Set<IndexedPair<Integer, AnalysisState>>> stateSets = new HashMap<>();
    public final StateIndex states = new StateIndex();
    final AnalysisContext analysis;

    public TypeStateCache(AnalysisContext analysis)
    {

        // A set multimap, so adding the same id twice under one key keeps a single copy.
        this.pendingIds = Multimaps.<IndexedPair<Integer, Integer>, Integer>newSetMultimap(Maps.<IndexedPair<Integer, Integer>, Collection<Integer>>newHashMap(), Sets::<Integer>newHashSet);
        this.analysis = analysis;
    }

    /**
     * Goes from state to id, then from (first, id) to a result id, then to the stored result
     * state; a miss at either step gives null.
     */
    private <T> AnalysisState lookup(IndexedPair<T, AnalysisState> indexedPair, Map<IndexedPair<T, Integer>, Integer> mapping) {

        Integer stateId = (Integer) this.states.getId((AnalysisState)indexedPair.second);
        if(stateId != null) {
            Integer lupedId = (Integer) mapping.get(new IndexedPair(indexedPair.first, stateId));
            if(lupedId != null) {
                return this.states.getState(lupedId);
            }
        }
        return null;
    }

    public final AnalysisState lookupType(IndexedPair<ARTypeEntry, AnalysisState> indexedPair) {

        return (AnalysisState)this.lookup(this.resolveType(indexedPair), this.entryIds);
    }

    public final AnalysisState lookupId(IndexedPair<Integer, AnalysisState> indexedPair) {

        return this.lookup(indexedPair, this.pairIds);
    }

    public final AnalysisState lookupOr(IndexedPair<Integer, AnalysisState> indexedPair, AnalysisState defaultValue) {

        AnalysisState lupedId = this.lookupId(indexedPair);
        return lupedId != null?lupedId:defaultValue;
    }

    public final boolean containsId(IndexedPair<Integer, AnalysisState> indexedPair) {

        Integer stateId = (Integer) this.states.getId((AnalysisState)indexedPair.second);
        return stateId != null && this.pairIds.containsKey(new IndexedPair(indexedPair.first, stateId));
    }

    /**
     * Restricting first lets states that differ only in mappings unrelated to the type share one
     * cache entry.
     */
    private IndexedPair<ARTypeEntry, AnalysisState> resolveType(IndexedPair<ARTypeEntry, AnalysisState> indexedPair) {

        AnalysisState resolvedState = (AnalysisState)this.analysis.restrictState(((ARTypeEntry)indexedPair.first).getType(), (AnalysisState)indexedPair.second);
        return new IndexedPair(indexedPair.first, resolvedState);
    }

    /**
     * Applies the same restriction as resolveType, written inline, before checking for a cached
     * entry.
     */
    public final boolean containsType(IndexedPair<ARTypeEntry, AnalysisState> indexedPair) {

        ARType type = ((ARTypeEntry)indexedPair.first).getType();
        AnalysisState state = (AnalysisState)this.analysis.restrictState(type, (AnalysisState)indexedPair.second);
        Integer stateId = (Integer) this.states.getId(state);
        return stateId != null && this.entryIds.containsKey(new IndexedPair(indexedPair.first, stateId));
    }
}
