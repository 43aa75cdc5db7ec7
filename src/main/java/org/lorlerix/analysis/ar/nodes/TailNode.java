/*
 * End marker of a type's control flow; it has no children and records the type as its parent.
 */
package org.lorlerix.analysis.ar.nodes;

import java.util.Collection;
import java.util.Collections;

/**
 * The last node of a function's or class's control flow.
 */
public class TailNode extends AbstractRepresentationNode {

    public TailNode(ARType parent) {
        this.parent = parent;
    }

    @Override
    public <T, R> T accept(ARVisitor<T, R> visitor, R arg) {
        // The cast routes the node to the visitor's general AbstractRepresentationNode overload.
        return visitor.visit((AbstractRepresentationNode) this, arg);
    }

    @Override
    public Collection<AbstractRepresentationNode> getChildren() {
        return Collections.emptyList();
    }
}
