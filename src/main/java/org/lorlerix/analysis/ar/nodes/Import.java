/*
 * A leaf invocation node that names a module and the path of the imported file.
 */
package org.lorlerix.analysis.ar.nodes;

import java.util.Collection;
import java.util.Collections;

import com.google.gson.annotations.SerializedName;

/**
 * Imports a module; evaluates to the file it names.
 */
public class Import extends ARInvocation {
    protected String name;
    /**
     * Gson reads this field from the JSON key imported_filepath instead of from the field name.
     */
    @SerializedName("imported_filepath")
    protected String importedFilepath;

    public String getName() {
        return name;
    }

    public String getImportedFilepath() {
        return importedFilepath;
    }

    @Override
    public <T, R> T accept(ARVisitor<T, R> visitor, R arg) {
        return visitor.visit(this, arg);
    }

    @Override
    public Collection<AbstractRepresentationNode> getChildren() {
        // Has no children, so traversals over children do not descend into the imported file.
        return Collections.emptyList();
    }
}
