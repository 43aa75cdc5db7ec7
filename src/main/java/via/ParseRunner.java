/*
 * Parses one script with options copied from a ParseConfig and a reporter that forwards warnings
 * and errors to the EntryVisitor. A reporter is made per call, so the error count and the
 * maxErrors limit apply to one parse. A non-null visitEntry result is thrown at once; otherwise
 * the error reaching the limit is returned for the parser to throw.
 */
package via;

/**
 * Parses a script with the settings of a {@link ParseConfig} (Rhino's Parser) through ScriptParser,
 * reporting to an {@link EntryVisitor}.
 */
public final class ParseRunner {
    private final ParseConfig config;
    private final EntryVisitor visitor;

    public ParseRunner(ParseConfig config, EntryVisitor visitor) {
        this.config = config;
        this.visitor = visitor;
    }

    public TranspileResult parse(String source, String sourceName, int line) {
        ParserOptions options = new ParserOptions();
        options.extendedSyntax = config.lenient;
        options.errorRecovery = config.recovery;
        options.setErrorReporter(new ParserErrorReporter() {
            private int errors;

            @Override
            public void warning(String message, String name, int l, String lineSource, int lineOffset) {
                visitor.addEntry(name, message, l, lineSource, lineOffset);
            }

            @Override
            public ParserError error(String message, String name, int l, String lineSource, int lineOffset) {
                VisitResult result = visitor.visitEntry(name, message, l, lineSource, lineOffset);
                if (result != null) {
                    throw result;
                }
                // With maxErrors 3, the first two errors return null and parsing goes on; the
                // third returns the "Too many errors" error.
                return ++errors >= config.maxErrors ? new ParserError("Too many errors in " + name) : null;
            }
        });
        return new ScriptParser(options, options.errorReporter).parse(source, sourceName, line);
    }
}
