package org.lorlerix.analysis.ar.nodes;

/**
 * Imports every name of a module into the importing file ("from m import *").
 */
public class ImportAll extends Import {

    @Override
    public <T, R> T accept(ARVisitor<T, R> visitor, R arg) {
        // Selects visit(ImportAll), which defaults to visit(Import).
        return visitor.visit(this, arg);
    }
}
