package via;

/**
 * An import or file path that cannot be parsed.
 */
public class ImportParseException extends RuntimeException {
    /**
     * Unchecked, so methods that parse need no throws clause for it.
     */
    public ImportParseException(String message) {
        super(message);
    }
}
