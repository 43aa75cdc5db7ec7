package via;

/**
 * The indexes of a basic block's first and last operation, both inclusive.
 */
public record IndexRange(int start, int end) {
}
