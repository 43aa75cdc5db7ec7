package via;

/**
 * A syntax error the parser stops at (Rhino's EvaluatorException).
 */
public final class ParserError extends RuntimeException {

    /**
     * The message is all this error carries; it keeps no source position.
     */
    public ParserError(String message) {
        super(message);
    }
}
