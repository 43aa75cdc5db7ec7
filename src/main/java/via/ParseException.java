/*
 * Message-only subtype of AnalysisException2.
 */
package via;

public final class ParseException extends AnalysisException2 {

    public ParseException(final String msg) {
        super(msg);
    }
}
