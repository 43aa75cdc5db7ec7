/*
 * Wraps one Shrike instruction, reading its popped-operand count and its text straight from it.
 */
package via;

import com.ibm.wala.shrike.shrikeBT.IInstruction;

/**
 * A bytecode instruction of a method.
 */
public class Instruction implements OperandInstruction {

    public final IInstruction instruction;

    /**
     * The wrapped instruction is stored as given, with no copy.
     */
    Instruction(IInstruction instruction) {
        this.instruction = instruction;
    }

    @Override
    public int getPoppedCount() {
        return instruction.getPoppedCount();
    }

    @Override
    public String toString() {
        return instruction.toString();
    }
}
