/*
 * Checked exception that carries only a message, with no cause.
 */
package via;

public final class ScanException extends Exception {
  public ScanException(String message) {
    super(message);
  }
}
