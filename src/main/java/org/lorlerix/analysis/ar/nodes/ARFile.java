package org.lorlerix.analysis.ar.nodes;

import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * A parsed source file: the outermost type, whose cfg holds the module's statements.
 */
public class ARFile extends ARType {
    protected String filepath;
    /**
     * Files whose names were imported with "from m import *"; their types are accessible here.
     */
    private transient Set<ARFile> expandedFiles = new LinkedHashSet<>();

    public ARFile() {
    }

    @Override
    public String getFilepath() {
        return filepath;
    }

    @Override
    public ARFile getARFile() {
        return this;
    }

    public void expandAccessibleTypes(ARFile file) {
        // A file never expands itself, so importing all of its own names adds nothing.
        if (file != this) {
            expandedFiles.add(file);
        }
    }

    @Override
    public Set<ARType> getAccessibleTypes(String name) {
        // Copied, so adding the expanded files' types leaves the parent's set unchanged.
        Set<ARType> types = new HashSet<>(super.getAccessibleTypes(name));
        for (ARFile file : expandedFiles) {
            // Only the direct subtypes of each expanded file; that file's own expansions are not
            // followed.
            types.addAll(file.getDirectSubtypes(name));
        }
        return types;
    }

    @Override
    public <T, R> T accept(ARVisitor<T, R> visitor, R arg) {
        return visitor.visit(this, arg);
    }
}
