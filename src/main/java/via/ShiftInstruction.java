package via;

/**
 * A shift of an int or long.
 */
public interface ShiftInstruction {
}
