package org.lorlerix.analysis.ar.nodes;

import java.util.Collection;
import java.util.Collections;

/**
 * A constant value; the concrete kind is told by the "literalType" JSON field.
 */
public abstract class Literal extends AbstractRepresentationNode {

    public abstract Object getValue();

    /**
     * Subclasses do not override this, so every kind of literal reaches the visitor's Literal
     * overload and is told apart by its class or value.
     */
    @Override
    public <T, R> T accept(ARVisitor<T, R> visitor, R arg) {
        return visitor.visit(this, arg);
    }

    @Override
    public Collection<AbstractRepresentationNode> getChildren() {
        return Collections.emptyList();
    }
}
