/*
 * Double-dispatch visitor: each node's accept calls the visit overload matching its static type.
 * Every overload here delegates upward until it reaches the base visit, which returns null, so a
 * subclass overrides only the kinds it handles.
 */
package org.lorlerix.analysis.ar.nodes;

/**
 * Visitor over the node tree, with one visit per node kind. Kinds without their own override fall
 * back to the more general visit, ending at {@link #visit(AbstractRepresentationNode, Object)}.
 */
public abstract class ARVisitor<T, R> {

    /**
     * The end of every fallback chain, so a visitor that overrides nothing answers null for every
     * node.
     */
    public T visit(AbstractRepresentationNode node, R arg) {
        return null;
    }

    /**
     * The cast picks the base overload at compile time. Without it, the call would resolve to this
     * same method and recurse until the stack overflows.
     */
    public T visit(ARClass node, R arg) {
        return visit((AbstractRepresentationNode) node, arg);
    }

    public T visit(ARFile node, R arg) {
        return visit((AbstractRepresentationNode) node, arg);
    }

    public T visit(ARMethod node, R arg) {
        return visit((AbstractRepresentationNode) node, arg);
    }

    public T visit(Assignment node, R arg) {
        return visit((AbstractRepresentationNode) node, arg);
    }

    /**
     * Delegates to the Assignment overload, so a visitor that overrides only visit(Assignment)
     * also handles DefaultAssignment nodes.
     */
    public T visit(DefaultAssignment node, R arg) {
        return visit((Assignment) node, arg);
    }

    public T visit(Dereference node, R arg) {
        return visit((AbstractRepresentationNode) node, arg);
    }

    public T visit(Identifier node, R arg) {
        return visit((AbstractRepresentationNode) node, arg);
    }

    public T visit(Import node, R arg) {
        return visit((AbstractRepresentationNode) node, arg);
    }

    /**
     * Falls back to visit(Import) before reaching the base visit.
     */
    public T visit(ImportAll node, R arg) {
        return visit((Import) node, arg);
    }

    public T visit(ImportAllReceiver node, R arg) {
        return visit((AbstractRepresentationNode) node, arg);
    }

    public T visit(Literal node, R arg) {
        return visit((AbstractRepresentationNode) node, arg);
    }

    public T visit(MemberExpression node, R arg) {
        return visit((AbstractRepresentationNode) node, arg);
    }

    public T visit(MethodInvocation node, R arg) {
        return visit((AbstractRepresentationNode) node, arg);
    }

    public T visit(Return node, R arg) {
        return visit((AbstractRepresentationNode) node, arg);
    }

    public T visit(ReturnFile node, R arg) {
        return visit((AbstractRepresentationNode) node, arg);
    }

    public T visit(StubNode node, R arg) {
        return visit((AbstractRepresentationNode) node, arg);
    }

    public T visit(TypeIdentifier node, R arg) {
        return visit((AbstractRepresentationNode) node, arg);
    }

    public T visit(UnpackArgument node, R arg) {
        return visit((AbstractRepresentationNode) node, arg);
    }

}
