package via;

/**
 * Visits the nodes of a parsed script (Rhino's NodeVisitor); returning false skips a node's children.
 */
public interface AstVisitor {
    /**
     * Return false to skip the node's children; the node itself is already visited.
     */
    boolean visit(AstNode node);
}
