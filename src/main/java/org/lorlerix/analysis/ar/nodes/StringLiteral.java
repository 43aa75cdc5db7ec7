package org.lorlerix.analysis.ar.nodes;

/**
 * A literal whose value is a String.
 */
public class StringLiteral extends Literal {
    private String value;

    @Override
    public Object getValue() {
        return value;
    }
}
