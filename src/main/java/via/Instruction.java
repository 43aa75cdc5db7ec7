package via;

import com.ibm.wala.shrike.shrikeBT.IInstruction;

/**
 * A bytecode instruction of a method.
 */
public class Instruction {

    public final IInstruction instruction;

    Instruction(IInstruction instruction) {
        this.instruction = instruction;
    }

    @Override
    public String toString() {
        return instruction.toString();
    }
}
