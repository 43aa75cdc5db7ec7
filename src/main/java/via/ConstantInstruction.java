package via;

/**
 * The push of a constant.
 */
public interface ConstantInstruction {
}
