package via;

/**
 * The code a call of the call graph runs: a JavaScript function, or the top level of a script, with
 * its lines in the original source.
 */
public final class CallInstruction extends SsaInstruction {
    private final SourceNode node;
    private final SourceLocation location;

    public CallInstruction(SourceNode node, SourceLocation location) {
        this.node = node;
        this.location = location;
    }

    public SourceLocation getLocation() {
        return location;
    }

    @Override
    public SourceNode getNode() {
        return node;
    }
}
