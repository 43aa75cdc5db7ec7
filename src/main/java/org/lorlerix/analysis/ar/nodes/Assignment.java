/*
 * A binding node with two child nodes, visited through its own visitor overload.
 */
package org.lorlerix.analysis.ar.nodes;

import java.util.Arrays;
import java.util.Collection;

/**
 * Binds the value of the right side to the target on the left side.
 */
public class Assignment extends AbstractRepresentationNode {
    protected AbstractRepresentationNode lhs;
    protected AbstractRepresentationNode rhs;

    /**
     * Leaves both sides null, and they then appear as null entries in getChildren.
     */
    public Assignment() {
    }

    public Assignment(AbstractRepresentationNode lhs, AbstractRepresentationNode rhs) {
        this.lhs = lhs;
        this.rhs = rhs;
    }

    public AbstractRepresentationNode getLhs() {
        return lhs;
    }

    public AbstractRepresentationNode getRhs() {
        return rhs;
    }

    @Override
    public <T, R> T accept(ARVisitor<T, R> visitor, R arg) {
        return visitor.visit(this, arg);
    }

    @Override
    public Collection<AbstractRepresentationNode> getChildren() {
        // A fixed-size list with the left side first and the right side second; adding or removing
        // throws UnsupportedOperationException.
        return Arrays.asList(lhs, rhs);
    }
}
