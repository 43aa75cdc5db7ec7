package via;

/**
 * A class hierarchy could not be built.
 */
public class HierarchyException extends Exception {

    public HierarchyException(String message, Throwable cause) {
        // The cause is kept, so the underlying failure stays in the stack trace.
        super(message, cause);
    }
}
