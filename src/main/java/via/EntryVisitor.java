package via;

/**
 * Receives the parser's warnings (addEntry) and errors (visitEntry) (Rhino's ErrorReporter); an error
 * the visitor returns stops the parse, null lets it go on.
 */
public interface EntryVisitor {
    /**
     * Warnings return nothing, so they never stop the parse.
     */
    void addEntry(String file, String element, int line, String detail, int offset);

    VisitResult visitEntry(String file, String element, int line, String detail, int offset);
}
