package via;

/**
 * A bytecode operation that a flow analysis runs (WALA Shrike's IInstruction).
 */
public interface Operation {

    void accept(OpcodeVisitor v);

    /**
     * Visits the operation with the visitor of the flow along an edge.
     */
    default void acceptFinder(OperationFinder finder) {
        // By default the edge visitor gets the same calls as accept. Override this only where an
        // edge needs different handling.
        accept(finder);
    }

    /**
     * The number of stack words the operation pops.
     */
    int getFamily();

    /**
     * The word size of the value the operation pushes.
     */
    byte getCode();

    /**
     * Whether the operation may throw an exception.
     */
    boolean isIdentity();
}
