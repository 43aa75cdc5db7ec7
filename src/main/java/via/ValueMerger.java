/*
 * Merges flow states arriving at one or two labels; reports completion.
 */
package via;

public interface ValueMerger {

    boolean isComplete();

    FlowNode merge(FlowNode prev, FlowLabel fl);

    FlowNode mergeWithThird(FlowNode prev, FlowLabel fl, FlowLabel fl2);
}
