package org.lorlerix.analysis.ar.nodes;

/**
 * Modifiers of a declaration; Python declarations carry none beyond the default.
 */
public final class DeclarationModifiers {
    public static final DeclarationModifiers DEFAULT = new DeclarationModifiers();

    /**
     * Nothing in this class sets it, so DEFAULT reports non-static.
     */
    private boolean isStatic;

    public boolean isStatic() {
        return isStatic;
    }
}
