package via;

/**
 * An operation that takes its operands from the stack.
 */
public interface OperandInstruction {

    /**
     * How many operands the operation takes from the stack.
     */
    int getPoppedCount();
}
