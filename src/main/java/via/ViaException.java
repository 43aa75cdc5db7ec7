package via;

/**
 * Unchecked exception for errors of the analysis engine.
 */
public class ViaException extends RuntimeException {
    public ViaException() {
        super();
    }

    /**
     * The message is the only detail; no cause is carried.
     */
    public ViaException(String message) {
        super(message);
    }
}
