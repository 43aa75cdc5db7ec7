package via;

/**
 * A comparison of two long, float or double values.
 */
public interface ComparisonInstruction {
}
