package via;

import org.mozilla.javascript.CompilerEnvirons;

/**
 * Options of ScriptParser (Rhino's CompilerEnvirons): extendedSyntax parses ES6, errorRecovery goes on
 * past syntax errors.
 */
public final class ParserOptions extends CompilerEnvirons {
    /**
     * ParseRunner reads this field directly when it builds the ScriptParser.
     */
    public ParserErrorReporter errorReporter;
    public boolean extendedSyntax;
    public boolean errorRecovery;

    public void setErrorReporter(ParserErrorReporter errorReporter) {
        this.errorReporter = errorReporter;
    }
}
