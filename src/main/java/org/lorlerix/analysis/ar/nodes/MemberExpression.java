/*
 * Node for reading a named member from an object expression; its only child is that object, which
 * tree walks reach through getChildren.
 */
package org.lorlerix.analysis.ar.nodes;

import java.util.Collection;
import java.util.Collections;

/**
 * Access of a named member on an object expression.
 */
public class MemberExpression extends AbstractRepresentationNode {
    public AbstractRepresentationNode object;
    protected String member;

    /**
     * Leaves object and member null.
     */
    public MemberExpression() {
    }

    public MemberExpression(AbstractRepresentationNode object, String member) {
        this.object = object;
        this.member = member;
    }

    public AbstractRepresentationNode getObject() {
        return object;
    }

    public String getMember() {
        return member;
    }

    @Override
    public <T, R> T accept(ARVisitor<T, R> visitor, R arg) {
        return visitor.visit(this, arg);
    }

    @Override
    public Collection<AbstractRepresentationNode> getChildren() {
        // The list holds exactly one element even when object is null, so a walk over the children
        // then meets a null entry.
        return Collections.singletonList(object);
    }
}
