package via;

/**
 * The creation of an object or array.
 */
public interface NewInstruction {
}
