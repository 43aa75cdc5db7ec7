package via;

/**
 * Exception that indicates jdeps execution failure.
 */
public final class JdepsFailureException extends RuntimeException {

    /**
     * Command line that's used to run jdeps.
     */
    private final String commandLine;
    /**
     * Exit code of jdeps.
     */
    public final int exitCode;
    /**
     * Process output.
     */
    public final String output;

    /**
     *
     * @param command Command line that is used to run jdeps.
     * @param status Exit code of jdeps.
     * @param procOutput output of jdeps.
     */
    public JdepsFailureException(final String command, final int status, final String procOutput) {
        // Status is kept as a primitive, so a timed-out run with no exit code cannot be passed
        // here.
        this.commandLine = command;
        this.exitCode = status;
        this.output = procOutput;
    }

    @Override
    public final String getMessage() {
        // The message carries the exit code and command line; the process output stays in the
        // output field only.
        return String.format("Exit code: %d, Command line: %s", this.exitCode, this.commandLine);
    }
}
