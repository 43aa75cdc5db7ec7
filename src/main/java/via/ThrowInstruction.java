package via;

/**
 * The throw of an exception.
 */
public interface ThrowInstruction {
}
