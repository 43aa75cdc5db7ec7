package org.lorlerix.analysis.ar.nodes;

/**
 * A literal whose value is a Double.
 */
public class FloatLiteral extends Literal {
    private Double value;

    /**
     * The boxed value, or null when none is set.
     */
    @Override
    public Object getValue() {
        return value;
    }
}
