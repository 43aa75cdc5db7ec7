/*
 * AnalysisException variant built only from a message and a cause.
 */
package via;

public final class WrappedAnalysisException
    extends AnalysisException {

  public WrappedAnalysisException(String message, Throwable cause) {
    super(message, cause);
  }

}
