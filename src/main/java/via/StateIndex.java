/*
 * Interns analysis states as integer ids counting from 1, matched through the state's equals and
 * hashCode. getOrAssignId stores a clone under a new id in both maps. getState returns a clone of
 * the stored state, or null for an unknown id, and getId returns null for a state that was never
 * assigned.
 */
package via;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.atomic.AtomicInteger;

import org.lorlerix.analysis.AnalysisState;

public final class StateIndex {

    private Map<AnalysisState, Integer> stateIds = new HashMap();
    private Map<Integer, AnalysisState> idStates = new TreeMap();
    private AtomicInteger nextId = new AtomicInteger(1);

    public final AnalysisState getState(Integer stateId) {

        AnalysisState copyState = (AnalysisState)this.idStates.get(stateId);
        return copyState != null?(AnalysisState)copyState.clone():null;
    }

    public final Integer getId(AnalysisState state) {

        return (Integer)this.stateIds.get(state);
    }

    public final Integer getOrAssignId(AnalysisState state) {

        Integer stateId = this.getId(state);
        if(stateId == null) {
            stateId = Integer.valueOf(this.nextId.getAndIncrement());
            AnalysisState newState = (AnalysisState)state.clone();
            this.stateIds.put(newState, stateId);
            this.idStates.put(stateId, newState);
        }
        return stateId;
    }
}
