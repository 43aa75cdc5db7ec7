package via;

/**
 * A function of a parsed script; j is the line its body ends on.
 */
public final class FunctionNode extends ScriptNode {
    int j;

    FunctionNode(org.mozilla.javascript.ast.FunctionNode node, AstNode parent) {
        super(node, parent);
        // j is read once from the Rhino node's end line and is not refreshed if that node changes
        // later.
        this.j = node.getEndLineno();
    }

    public String getName() {
        return ((org.mozilla.javascript.ast.FunctionNode) node).getName();
    }

    public int getEndLine() {
        return j;
    }
}
