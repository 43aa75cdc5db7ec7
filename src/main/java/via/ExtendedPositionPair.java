package via;

import java.util.Objects;

/**
 * A PositionPair whose equals() compares the start positions, and the end
 * positions only when both instances have one set. hashCode() uses only the
 * start position.
 */
public final class ExtendedPositionPair extends PositionPair {

    private static final long serialVersionUID = 7260261326260695513L;

    /**
     * These fields shadow the parent's start and end. The parent's equals and hashCode are fully
     * overridden here.
     */
    private Position2 startPosition, endPosition;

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

            boolean startEquality = Objects.equals(this.startPosition,
                    casted.startPosition);
            // A missing end on either side counts as a match. This relation is not transitive:
            // (s,null) equals both (s,e1) and (s,e2).
            if (this.endPosition != null && casted.endPosition != null)
                endEquality = Objects.equals(this.endPosition,
                        casted.endPosition);

            return startEquality && endEquality;
        } else {
            return false;
        }
    }

    @Override
    public final int hashCode() {
        return Objects.hash(this.startPosition);
    }
}
