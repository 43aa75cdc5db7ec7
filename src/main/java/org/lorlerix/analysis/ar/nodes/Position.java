/*
 * Line and column of a point in a file, with equality on both numbers and a printable form.
 */
package org.lorlerix.analysis.ar.nodes;

import java.io.Serializable;

public final class Position implements Serializable {
    private static final long serialVersionUID = 1L;
    private int line;
    private int column;

    /**
     * Leaves line and column at 0.
     */
    public Position() {
    }

    public Position(int line, int column) {
        this.line = line;
        this.column = column;
    }

    public int getLine() {
        return line;
    }

    public int getColumn() {
        return column;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof Position)) {
            return false;
        }
        Position that = (Position) o;
        return line == that.line && column == that.column;
    }

    @Override
    public int hashCode() {
        return 31 * (31 + line) + column;
    }

    @Override
    public String toString() {
        return "Position{line=" + line + ", column=" + column + '}';
    }
}
