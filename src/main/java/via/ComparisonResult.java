package via;

/**
 * The order of two analysis states in the lattice.
 */
public enum ComparisonResult {
    /**
     * Lower and incomparable share one value, so callers cannot tell them apart.
     */
    HIGHER, EQUAL, LOWER_OR_INCOMPARABLE
}
