/*
 * Message-only subtype of AnalysisException2.
 */
package via;

public final class ResolutionException extends AnalysisException2 {

    public ResolutionException(final String msg) {
        super(msg);
    }
}
