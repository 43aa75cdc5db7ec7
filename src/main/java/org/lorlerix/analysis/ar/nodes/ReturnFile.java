package org.lorlerix.analysis.ar.nodes;

import java.util.Collection;
import java.util.Collections;

/**
 * The last node of a file's control flow: the file returns itself to its importers.
 */
public class ReturnFile extends AbstractRepresentationNode {

    public ReturnFile(ARFile file) {
        // The file is the parent, which ties the end of control flow to that file.
        this.parent = file;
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
