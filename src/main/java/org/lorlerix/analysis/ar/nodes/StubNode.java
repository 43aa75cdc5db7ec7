package org.lorlerix.analysis.ar.nodes;

import java.util.Collection;
import java.util.Collections;

/**
 * The first node of a type's control flow: the point where the type is entered and, once stable, left.
 */
public class StubNode extends AbstractRepresentationNode {

    public StubNode(ARType parent) {
        // The type whose control flow starts here is the parent.
        this.parent = parent;
    }

    @Override
    public <T, R> T accept(ARVisitor<T, R> visitor, R arg) {
        return visitor.visit(this, arg);
    }

    @Override
    public Collection<AbstractRepresentationNode> getChildren() {
        return Collections.emptyList();
    }
}
