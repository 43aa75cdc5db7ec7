package org.lorlerix.analysis.ar.nodes;

import java.util.Collection;
import java.util.Collections;

/**
 * Receives the file imported by the preceding ImportAll and exports its names.
 */
public class ImportAllReceiver extends AbstractRepresentationNode {

    public ImportAllReceiver(ARType parent) {
        // The parent is set at construction, and the node has no children.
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
