package org.lorlerix.analysis.ar.nodes;

/**
 * A literal whose value is a Boolean.
 */
public class BooleanLiteral extends Literal {
    private Boolean value;

    /**
     * The boxed value, or null when none is set.
     */
    @Override
    public Object getValue() {
        return value;
    }
}
