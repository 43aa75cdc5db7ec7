package via;

/**
 * A variable of a call graph node: the value an instruction of the node uses (WALA's
 * LocalPointerKey).
 */
public final class ArgumentRequest {

    public final CallGraphNode3 node;
    public final SsaOperand operand;

    /**
     * No null checks; both references are kept as given.
     */
    public ArgumentRequest(CallGraphNode3 node, SsaOperand operand) {
        this.node = node;
        this.operand = operand;
    }
}
