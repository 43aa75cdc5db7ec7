package via;

import java.util.ArrayList;
import java.util.List;

/**
 * A node of a script parsed by ScriptParser: the Rhino node with a line of its own, which the engine
 * moves to the line of the original source.
 */
public class AstNode {
    public final org.mozilla.javascript.ast.AstNode node;
    public final AstNode parent;
    final List<AstNode> children = new ArrayList<>();
    private int lineno;

    /**
     * The node adds itself to its parent, so children lists fill in creation order.
     */
    AstNode(org.mozilla.javascript.ast.AstNode node, AstNode parent) {
        this.node = node;
        this.parent = parent;
        // Copied from Rhino once; setLineno changes only this copy, not the Rhino node.
        this.lineno = node.getLineno();
        if (parent != null) {
            parent.children.add(this);
        }
    }

    public final int getLineno() {
        return lineno;
    }

    public final void setLineno(int lineno) {
        this.lineno = lineno;
    }

    /**
     * Visits this node, then, if the visitor returns true, its children in source order.
     */
    public final void visit(AstVisitor visitor) {
        // Depth-first, parent before children; false skips the whole subtree but not the node's
        // siblings.
        if (visitor.visit(this)) {
            for (AstNode child : children) {
                child.visit(visitor);
            }
        }
    }
}
