package via;

/**
 * An array load or store, or an instanceof, of a type.
 */
public interface TypedInstruction {
}
