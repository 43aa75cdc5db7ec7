/*
 * A node holding an ordered, mutable list of sub-expressions as its children.
 */
package org.lorlerix.analysis.ar.nodes;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Groups expressions that are evaluated together.
 */
public class CompositeExpression extends AbstractRepresentationNode {
    private List<AbstractRepresentationNode> expressions = new ArrayList<>();

    public List<AbstractRepresentationNode> getExpressions() {
        return expressions;
    }

    @Override
    public <T, R> T accept(ARVisitor<T, R> visitor, R arg) {
        // No visit overload takes this type, so this call resolves to the base
        // visit(AbstractRepresentationNode).
        return visitor.visit(this, arg);
    }

    @Override
    public Collection<AbstractRepresentationNode> getChildren() {
        // Returns a copy, so changing it leaves the expressions untouched.
        return new ArrayList<>(expressions);
    }
}
