package via;

/**
 * A field read or write.
 */
public interface FieldInstruction {
}
