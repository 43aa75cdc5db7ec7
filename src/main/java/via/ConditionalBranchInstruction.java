package via;

/**
 * A branch on a comparison.
 */
public interface ConditionalBranchInstruction {
}
