package via;

import com.ibm.wala.cfg.ShrikeCFG;
import com.ibm.wala.classLoader.IMethod;

/**
 * The operations of a method in order, with their bytecode offsets (WALA's ShrikeCFG).
 */
public final class InstructionTable {

    public final IMethod method;
    private final ShrikeCFG cfg;

    public InstructionTable(ShrikeCFG cfg) {
        this.cfg = cfg;
        this.method = cfg.getMethod();
    }

    /**
     * The bytecode offset of the operation at the index.
     */
    public int offsetOf(int index) {
        // The argument is an instruction index into the ShrikeCFG, not a bytecode offset; for
        // example, index 2 may sit at offset 5.
        return cfg.getProgramCounter(index);
    }
}
