package org.lorlerix.analysis.ar.nodes;

/**
 * A literal whose value is a Long.
 */
public class LongLiteral extends Literal {
    /**
     * Boxed, so getValue gives null when no value was set.
     */
    private Long value;

    @Override
    public Object getValue() {
        return value;
    }
}
