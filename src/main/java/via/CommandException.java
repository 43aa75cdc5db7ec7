/*
 * Unchecked exception for a failed process run: getMessage reports the exit code and command line,
 * while output carries the captured error text.
 */
package via;

public final class CommandException extends RuntimeException {
	public final String output;
	private final String commandLine;
	private final int exitCode;

	public CommandException(String commandLine, int exitCode, String message) {
		this.commandLine = commandLine;
		this.exitCode = exitCode;
		this.output = message;
	}

	@Override
	public String getMessage() {
		return String.format("Exit code: %d, Command line: %s", exitCode, commandLine);
	}
}
