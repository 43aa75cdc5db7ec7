/*
 * Wraps one WALA SSA instruction, giving its text and its used values, each as an SsaOperand
 * around a value number.
 */
package via;

import com.ibm.wala.ssa.SSAInstruction;
import com.ibm.wala.ssa.SymbolTable;

/**
 * An instruction of a method's SSA form.
 */
public final class IrInstruction extends SsaInstruction {

    public final SSAInstruction instruction;

    IrInstruction(SSAInstruction instruction) {
        this.instruction = instruction;
    }

    /**
     * Bytecode lies in no script.
     */
    @Override
    public SourceNode getNode() {
        return null;
    }

    @Override
    public String describe(SymbolTable symbolTable) {
        // The symbol table lets the text show constants by value rather than only by value number.
        return instruction.toString(symbolTable);
    }

    @Override
    public int operandCount() {
        // Operands are the instruction's uses, so valid indexes run from 0 to this count minus
        // one.
        return instruction.getNumberOfUses();
    }

    @Override
    public SsaOperand operand(int index) {
        // A new SsaOperand is made on each call, around the value number the instruction uses at
        // that position.
        return new SsaOperand(instruction.getUse(index));
    }
}
