package via;

import com.ibm.wala.shrike.shrikeBT.Constants;

/**
 * An operation of one bytecode opcode (WALA Shrike's Instruction).
 */
public abstract class Opcode {

    /**
     * The value types by type index: int, long, float, double, Object, byte, char, short, boolean.
     */
    protected static final String[] names = Constants.indexedTypes;

    protected final short opcode;

    /**
     * Each instance keeps the one opcode its subclass passes in.
     */
    protected Opcode(short opcode) {
        this.opcode = opcode;
    }
}
