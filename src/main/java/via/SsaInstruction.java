package via;

/**
 * What a node of a call graph executes (WALA's SSAInstruction): a call, or a field access.
 */
public abstract class SsaInstruction {

    /**
     * The script the code lies in.
     */
    public abstract SourceNode getNode();
}
