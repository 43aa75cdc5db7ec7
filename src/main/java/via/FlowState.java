package via;

/**
 * The machine state a {@link FlowAnalysis} works on while it runs a block's operations.
 */
public class FlowState extends FlowNode {

    public final FlowState copy() {
        FlowState copy = new FlowState();
        // update copies both arrays, so the copy and this state can change independently.
        copy.update(this);
        return copy;
    }
}
