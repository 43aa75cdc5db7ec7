/*
 * A serializable line and column pair with value equality.
 */
package via;

import java.io.Serializable;

public final class Position2 implements Serializable {

    private static final long serialVersionUID = 4645255673908082547L;
    public int line;
    public int column;

    public Position2(int line, int column) {
        this.line = line;
        this.column = column;
    }

    public Position2() {}

    @Override
    public final boolean equals(Object that) {
        if (this == that) {
            return true;
        } else if (that != null && this.getClass() == that.getClass()) {
            Position2 that1 = (Position2) that;
            return this.line == that1.line && this.column == that1.column;
        } else {
            return false;
        }
    }

    @Override
    public final int hashCode() {
        byte seed = 1;
        int result = 31 * seed + this.line;
        result = 31 * result + this.column;
        return result;
    }

    @Override
    public final String toString() {
        return "Position{line=" + this.line + ", column=" + this.column + '}';
    }

    // True when the given position comes before this one
    public final boolean isBefore(Position2 that) {
        // For example, with this at (3,4) and that at (3,2), the lines tie, and 2 < 4 gives true.
        if (that.line < this.line) {
            return true;
        } else if (that.line > this.line) {
            return false;
        } else {
            return that.column < this.column;
        }
    }
}
