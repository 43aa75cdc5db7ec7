package via;

/**
 * A table or lookup switch.
 */
public interface SwitchInstruction {
}
