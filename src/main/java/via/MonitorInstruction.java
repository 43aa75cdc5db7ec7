package via;

/**
 * A monitor enter or exit.
 */
public interface MonitorInstruction {
}
