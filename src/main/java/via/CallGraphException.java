package via;

/**
 * A call graph could not be built.
 */
public class CallGraphException extends Exception {

    /**
     * Checked, unlike CallGraphBuildException, so callers must catch it or declare it.
     */
    public CallGraphException(String message) {
        super(message);
    }
}
