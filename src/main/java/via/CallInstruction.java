package via;

import java.util.List;

/**
 * The code a call of the call graph runs: a JavaScript function, or the top level of a script, with
 * its lines in the original source and the lines of the calls it makes.
 */
public final class CallInstruction extends SsaInstruction {
    private final SourceNode node;
    private final SourceLocation location;
    private final List<Integer> callLines;
    /**
     * The function the code is the body of.
     */
    public final FunctionReference reference;

    /**
     * The list is kept as given, not copied, so later changes by the caller show through.
     */
    CallInstruction(SourceNode node, SourceLocation location, List<Integer> callLines, FunctionReference reference) {
        this.node = node;
        this.location = location;
        this.callLines = callLines;
        this.reference = reference;
    }

    public SourceLocation getLocation() {
        return location;
    }

    @Override
    public SourceNode getNode() {
        return node;
    }

    /**
     * The line of the code's call of that index, in source order; -1 when there is none.
     */
    public int lineOf(int index) {
        // An index out of range, negative included, gives -1 instead of throwing; with lines [4,
        // 9], lineOf(1) is 9 and lineOf(2) is -1.
        return index >= 0 && index < callLines.size() ? callLines.get(index) : -1;
    }
}
