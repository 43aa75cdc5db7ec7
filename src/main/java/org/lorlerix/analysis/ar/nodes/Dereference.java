/*
 * A node that reads an identifier, which is its one child.
 */
package org.lorlerix.analysis.ar.nodes;

import java.util.Collection;
import java.util.Collections;

/**
 * Reads the value an identifier points to.
 */
public class Dereference extends AbstractRepresentationNode {
    public Identifier identifier;

    @Override
    public <T, R> T accept(ARVisitor<T, R> visitor, R arg) {
        return visitor.visit(this, arg);
    }

    @Override
    public Collection<AbstractRepresentationNode> getChildren() {
        // An immutable one-element list that holds null when identifier was never assigned.
        return Collections.singletonList(identifier);
    }
}
