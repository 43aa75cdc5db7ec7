package via;

/**
 * A failure of the Python parser process; output holds what the process printed.
 */
public class PythonException extends RuntimeException {
    public final String output;

    public PythonException(String message, String output) {
        // The message reads like "Parser failed on a.py: " followed by the output.
        super(message + ": " + output);
        this.output = output;
    }
}
