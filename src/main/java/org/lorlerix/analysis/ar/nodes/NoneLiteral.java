package org.lorlerix.analysis.ar.nodes;

/**
 * The None literal; it has no value.
 */
public class NoneLiteral extends Literal {
    private Object value;

    /**
     * Returns the field as it stands; nothing in this class assigns it.
     */
    @Override
    public Object getValue() {
        return value;
    }
}
