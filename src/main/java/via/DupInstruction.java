package via;

/**
 * A dup: copies the top size words of the stack, inserted delta words below them.
 */
public final class DupInstruction extends Instruction {

    public final int size;
    public final byte delta;

    DupInstruction(com.ibm.wala.shrike.shrikeBT.DupInstruction instruction) {
        super(instruction);
        this.size = instruction.getSize();
        // The cast keeps the low 8 bits; dup deltas are at most two words.
        this.delta = (byte) instruction.getDelta();
    }
}
