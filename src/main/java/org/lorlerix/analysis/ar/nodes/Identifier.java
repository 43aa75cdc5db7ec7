/*
 * A leaf node that carries only a name and has its own visitor overload.
 */
package org.lorlerix.analysis.ar.nodes;

import java.util.Collection;
import java.util.Collections;

/**
 * A name read or bound in the enclosing scope.
 */
public class Identifier extends AbstractRepresentationNode {
    protected String name;

    /**
     * Leaves name null until something assigns it.
     */
    public Identifier() {
    }

    public Identifier(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    @Override
    public <T, R> T accept(ARVisitor<T, R> visitor, R arg) {
        return visitor.visit(this, arg);
    }

    @Override
    public Collection<AbstractRepresentationNode> getChildren() {
        // A leaf, so traversals over children stop here.
        return Collections.emptyList();
    }
}
