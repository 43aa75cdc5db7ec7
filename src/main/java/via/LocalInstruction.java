package via;

/**
 * A load or store of a local variable.
 */
public interface LocalInstruction {

    /**
     * The index of the local variable slot that is loaded or stored.
     */
    int getVarIndex();
}
