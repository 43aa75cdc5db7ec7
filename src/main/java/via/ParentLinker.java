/*
 * Sets parent links through an expression tree, handing the parent expression down as visitor
 * context.
 */
package via;

public final class ParentLinker extends TypeVisitor {
    /**
     * Used for return statements, method calls and binary nodes: the node's parent is the context.
     * A root receives itself as the parent passed to its children; any other node passes its own
     * parent to its children, not itself.
     */
    private Void linkChildren(Expression e, Expression parent) {
        e.parent = parent;
        if (null == parent) {
            // a node without a parent becomes its own parent
            e.parent = e;
            e.getChildren().forEach(ch -> ch.accept(this, e));
        } else e.getChildren().forEach(ch -> ch.accept(this, parent));
        return null;
    }

    @Override public final Object visit(ReturnStatement incident, Object context) { return linkChildren(incident, (Expression) context); }
    @Override public final Object visit(MethodInvocation2 incident, Object context) { return linkChildren(incident, (Expression) context); }
    @Override public final Object visit(BinaryExtNode incident, Object context) { return linkChildren(incident, (Expression) context); }
    @Override public final Object visit(BinaryNode incident, Object context) { return linkChildren(incident, (Expression) context); }

    /**
     * Other expressions likewise pass their own parent down, so below a root every expression
     * links directly to that root rather than to its immediate container.
     */
    @Override public final Object visit(Expression incident, Object context) {
        Expression parent = (Expression) context;
        incident.parent = parent;
        incident.getChildren().forEach(ch -> ch.accept(this, parent));
        return null;
    }
}
