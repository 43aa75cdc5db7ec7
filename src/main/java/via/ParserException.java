/*
 * An unchecked exception that carries only a message.
 */
package via;

public final class ParserException extends RuntimeException {
    public ParserException(String message) {
        super(message);
    }
}
