package via;

/**
 * Settings of a parse by {@link ParseRunner} (Rhino's CompilerEnvirons): lenient parses ES6, recovery
 * goes on past syntax errors, up to maxErrors errors; options receives the warnings and errors.
 */
public final class ParseConfig {
    public EntryVisitor options;
    public boolean lenient;
    public boolean recovery;
    /**
     * No limit by default; setMaxErrors lowers it.
     */
    int maxErrors = Integer.MAX_VALUE;

    public void setListener(EntryVisitor listener) {
        this.options = listener;
    }

    public void setMaxErrors(int maxErrors) {
        this.maxErrors = maxErrors;
    }
}
