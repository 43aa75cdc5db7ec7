/*
 * Implements SolverListener with callbacks that do nothing, so the solver can run with a listener
 * that ignores state transitions, stack changes, pushes and completion.
 */
package via;

import java.util.Stack;

import org.lorlerix.analysis.AnalysisNode;
import org.lorlerix.analysis.AnalysisState;

/**
 * The class and its callbacks are final, so a subclass cannot add behaviour.
 */
public final class EmptyAnalysisListener implements SolverListener {

    @Override
    public final void onStateTransition(AnalysisNode src, AnalysisState dst, AnalysisState startState, int iteration) {
        // empty implementation
    }

    @Override
    public final void onAnalysisFinished() {
        // empty implementation
    }

    @Override
    public final void onStackChanged(Stack<IndexedPair<Integer, AnalysisState>> statesLikeTheyAre) {
        // empty implementation
    }

    @Override
    public final void onPush(IndexedPair<Integer, AnalysisState> popped) {

    }
}
