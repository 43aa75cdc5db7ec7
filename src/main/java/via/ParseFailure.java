package via;

/**
 * Thrown when a parse of a file has failed.
 */
public class ParseFailure extends RuntimeException {

    /**
     * Holds a message and the underlying cause.
     */
    public ParseFailure(String message, Throwable cause) {
        super(message, cause);
    }
}
