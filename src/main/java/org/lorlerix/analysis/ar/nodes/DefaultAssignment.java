package org.lorlerix.analysis.ar.nodes;

/**
 * An assignment that binds only when the target has no value yet, such as a parameter default.
 */
public class DefaultAssignment extends Assignment {

    @Override
    public <T, R> T accept(ARVisitor<T, R> visitor, R arg) {
        // Selects visit(DefaultAssignment), which defaults to visit(Assignment).
        return visitor.visit(this, arg);
    }
}
