package via;

import java.util.Objects;

/**
 * A PositionPair whose equals() compares the start positions, and the end
 * positions only when both instances have one set. hashCode() uses only the
 * start position.
 */
public final class ExtendedPositionPair extends PositionPair {

    private static final long serialVersionUID = 7260261326260695513L;

    public ExtendedPositionPair() {
        super();
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        } else if (other != null && this.getClass() == other.getClass()) {
            ExtendedPositionPair casted = (ExtendedPositionPair) other;
            boolean endEquality = true;

            boolean startEquality = Objects.equals(this.start,
                    casted.start);
            // A missing end on either side counts as a match. This relation is not transitive:
            // (s,null) equals both (s,e1) and (s,e2).
            if (this.end != null && casted.end != null)
                endEquality = Objects.equals(this.end,
                        casted.end);

            return startEquality && endEquality;
        } else {
            return false;
        }
    }

    @Override
    public final int hashCode() {
        return Objects.hash(this.start);
    }
}
