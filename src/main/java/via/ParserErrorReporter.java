package via;

/**
 * Receives the parser's warnings and errors (Rhino's ErrorReporter); an error the reporter returns is
 * thrown, null lets the parser go on.
 */
public interface ParserErrorReporter {
    /**
     * Warnings cannot stop the parser, since this method returns nothing.
     */
    void warning(String message, String sourceName, int line, String lineSource, int lineOffset);

    ParserError error(String message, String sourceName, int line, String lineSource, int lineOffset);
}
