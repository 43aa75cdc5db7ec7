package via;

/**
 * A node of the flow graph: a basic block, whose flow functions a {@link ValueMerger} applies.
 */
public interface FlowLabel {
}
