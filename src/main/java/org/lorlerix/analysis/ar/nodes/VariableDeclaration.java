/*
 * Declaration record that Gson fills from the JSON fields variable_id and is_static.
 */
package org.lorlerix.analysis.ar.nodes;

import com.google.gson.annotations.SerializedName;

/**
 * Declares a variable of a type.
 */
public final class VariableDeclaration {
    @SerializedName("variable_id")
    private Identifier variableId;
    @SerializedName("is_static")
    private boolean isStatic;

    /**
     * Leaves both fields unset.
     */
    VariableDeclaration() {
    }

    /**
     * isStatic stays false when the declaration is built this way.
     */
    public VariableDeclaration(Identifier variableId) {
        this.variableId = variableId;
    }

    public Identifier getVariableId() {
        return variableId;
    }

    public boolean isStatic() {
        return isStatic;
    }
}
