package org.lorlerix.analysis.ar.nodes;

import java.util.Collection;
import java.util.Collections;

/**
 * An identifier that names a type, with the path it is qualified by.
 */
public class TypeIdentifier extends AbstractRepresentationNode {
    /**
     * Public and without a getter, unlike name.
     */
    public String path;
    private String name;

    public String getName() {
        return name;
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
