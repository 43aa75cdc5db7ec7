/*
 * ParseFailure thrown when a language parser reports a syntax error.
 */
package via;

public final class SyntaxFailure extends ParseFailure {
    public SyntaxFailure(String message, Throwable cause) {
        super(message, cause);
    }
}
