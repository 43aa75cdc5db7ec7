package via;

/**
 * An arithmetic or logic operation on two values.
 */
public interface BinaryOpInstruction {
}
