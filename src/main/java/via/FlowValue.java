package via;

/**
 * A value the flow solver computes for a node or an edge of the flow graph.
 */
public interface FlowValue {
}
