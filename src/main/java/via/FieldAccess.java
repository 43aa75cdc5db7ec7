package via;

/**
 * A read or write of a field (WALA's SSAFieldAccessInstruction).
 */
public final class FieldAccess extends SsaInstruction {
    /**
     * The referenced field is exposed directly as a public final field.
     */
    public final FieldReference reference;
    private final SourceNode node;

    public FieldAccess(FieldReference reference, SourceNode node) {
        this.reference = reference;
        // The node is stored as given; there is no null check here.
        this.node = node;
    }

    @Override
    public SourceNode getNode() {
        return node;
    }
}
