package via;

import com.ibm.wala.ssa.SymbolTable;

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
        // A subclass with operands overrides both this and operand.
        return 0;
    }

    public SsaOperand operand(int index) {
        // Any index fails here, matching the count of zero.
        throw new IndexOutOfBoundsException(index);
    }

    /**
     * The instruction as text, its values named by the symbol table where it knows them.
     */
    public String describe(SymbolTable symbolTable) {
        // Ignores the symbol table unless a subclass overrides it.
        return toString();
    }
}
