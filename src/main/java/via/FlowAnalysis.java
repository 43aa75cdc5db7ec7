package via;

/**
 * Runs the operations of a basic block over the machine state at its entry.
 */
public interface FlowAnalysis {

    /**
     * The state after the block's operations, from the state at its entry.
     */
    FlowState merge(FlowState initResult, IndexRange blockSpan);

    /**
     * The state that flows along the edge from the block to its successor range.
     */
    FlowState mergeWithThird(FlowState initialValue, IndexRange blockScope, IndexRange range);
}
