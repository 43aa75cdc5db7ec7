package via;

/**
 * What a node of a call graph executes (WALA's SSAInstruction): a call, or a field access.
 */
public abstract class SsaInstruction {

    /**
     * The script the code lies in.
     */
    public abstract SourceNode getNode();

    /**
     * The number of values the instruction uses; none unless it says.
     */
    public int operandCount() {
        return 0;
    }

    public SsaOperand operand(int index) {
        throw new IndexOutOfBoundsException(index);
    }
}
