package via;

/**
 * A script or function node, with the name of the module it comes from.
 */
public class ScriptNode extends AstNode {
    public String sourceName;

    ScriptNode(org.mozilla.javascript.ast.ScriptNode node, AstNode parent) {
        super(node, parent);
        // Copied once here, so later changes to the Rhino node do not show.
        this.sourceName = node.getSourceName();
    }
}
