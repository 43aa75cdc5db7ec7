package com.lorlerix.transpiler;

/**
 * A line and column in a source file.
 */
public class Position {
    private final int line;
    private final int column;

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
    public String toString() {
        // Prints as line:column, for example 12:5; no base of 0 or 1 is enforced.
        return line + ":" + column;
    }
}
