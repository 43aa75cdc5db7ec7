package via;

/**
 * A negation.
 */
public interface UnaryOpInstruction {
}
