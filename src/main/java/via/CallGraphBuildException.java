package via;

/**
 * A type-based call graph could not be built.
 */
public class CallGraphBuildException extends RuntimeException {

    /**
     * Unchecked, so it can pass through code that declares no exceptions.
     */
    public CallGraphBuildException(String message) {
        super(message);
    }
}
