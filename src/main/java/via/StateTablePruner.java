package via;

import java.util.function.Supplier;

import org.lorlerix.analysis.AnalysisState;

/**
 * Drops what a finished solve no longer needs: the states of program points reached under a
 * caller's context. Points analyzed in the empty context, shared by every importer of a file, and
 * the entry summaries stay.
 */
final class StateTablePruner {

    private StateTablePruner() {
    }

    static void prune(TypeStateCache table, Supplier<AnalysisState> emptyState) {
        // The empty context's state id; a pair or pending entry whose second part holds another id
        // is removed.
        Integer emptyId = table.states.getId(emptyState.get());
        table.pairIds.keySet().removeIf(key -> !key.second.equals(emptyId));
        table.pendingIds.keySet().removeIf(key -> !key.second.equals(emptyId));
        // State sets hold states, not ids, so they compare against the empty state itself.
        table.stateSets.values().forEach(points -> points.removeIf(point -> !point.second.equals(emptyState.get())));
    }
}
