/*
 * Callbacks a solver sends while it runs: each state transition, call-stack changes, each push of
 * a node id and state, and the end of analysis.
 */
package via;

import java.util.Stack;

import org.lorlerix.analysis.AnalysisNode;
import org.lorlerix.analysis.AnalysisState;

public interface SolverListener {
    void onStateTransition(AnalysisNode node, AnalysisState stateBefore, AnalysisState stateAfter, int workListSize);
    void onAnalysisFinished();
    void onStackChanged(Stack<IndexedPair<Integer, AnalysisState>> callStack);
    void onPush(IndexedPair<Integer, AnalysisState> pair);
}
