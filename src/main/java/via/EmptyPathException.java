package via;

/**
 * Thrown when a parser is asked for a file without a path.
 */
public class EmptyPathException extends RuntimeException {
    /**
     * Unchecked, so callers of a parser need not declare it.
     */
    public EmptyPathException(String message) {
        super(message);
    }
}
