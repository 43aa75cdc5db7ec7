/*
 * Start and end positions compared field by field. Null on both sides counts as equal, and
 * hashCode combines both fields, so equal pairs hash alike.
 */
package via;

import java.util.Objects;

public class PositionPair {

    private static final long serialVersionUID = 7260261326260695513L;
    protected Position2 start, end;

    @Override
    public boolean equals(Object that) {
        if (this == that) return true;
        if (that == null || getClass() != that.getClass()) return false;
        PositionPair that1 = (PositionPair) that;
        return Objects.equals(start, that1.start) &&
                Objects.equals(end, that1.end);
    }

    @Override
    public int hashCode() {
        return Objects.hash(start, end);
    }
}
