/*
 * Unchecked exception for analysis failures, with an optional wrapped cause.
 */
package via;

public class AnalysisException
    extends RuntimeException {

  public AnalysisException(String message) {
    super(message);
  }

  public AnalysisException(String message, Throwable cause) {
    super(message, cause);
  }

}
