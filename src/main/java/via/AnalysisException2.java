/*
 * Checked exception base type for the analysis, carrying a message and optionally a cause.
 */
package via;

public class AnalysisException2 extends Exception {

    public AnalysisException2(final String msg, final Throwable ex) {
        super(msg, ex);
    }

    public AnalysisException2(final String msg) {
        super(msg);
    }
}
