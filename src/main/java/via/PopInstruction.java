package via;

/**
 * A pop of count stack words.
 */
public final class PopInstruction extends Instruction {

    public final int count;

    PopInstruction(com.ibm.wala.shrike.shrikeBT.PopInstruction instruction) {
        super(instruction);
        // The count is read from the WALA instruction once, at construction.
        this.count = instruction.getPoppedCount();
    }
}
