/*
 * Runs an external command in a fixed working directory and returns everything it printed, with
 * stderr merged into stdout. Each line is also passed to an output handler; the public constructor
 * installs a handler that does nothing. A non-zero exit code, an I/O error or an interrupt is
 * turned into a RuntimeException naming the directory, the command and the cause's message. run
 * executes the command array it is given, not the stored arguments.
 */
package via;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.Objects;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

public final class CommandRunner2 {

	public ParserConfig owner;
	private final String directory;
	public final String[] arguments;
	private final Consumer<String> outputHandler;

	public CommandRunner2(String packageDir, ParserConfig owner,
			String... args) {
		// Drops null arguments and chains to the two-argument constructor, which supplies the
		// no-op output handler.
		this(packageDir, Arrays.stream(args).filter(Objects::nonNull)
				.toArray(String[]::new));
		this.owner = owner;
	}

	private CommandRunner2(String directory, Consumer<String> outputHandler,
			String... args) {
		this.directory = directory;
		this.arguments = Arrays.stream(args).filter(Objects::nonNull).toArray(String[]::new);
		this.outputHandler = outputHandler;
	}

	private CommandRunner2(String directory, String... args) {
		this(directory, string -> {
		}, Arrays.stream(args).filter(Objects::nonNull)
				.toArray(String[]::new));
	}

	public final String run(String[] command) {
		ProcessBuilder processBuilder = new ProcessBuilder(command).directory(new File(
				this.directory));
		// With both streams merged, one reader drains all output, and error text ends up in the
		// result and in the failure message.
		processBuilder.redirectErrorStream(true);
		final StringBuilder stringBuilder = new StringBuilder();

		try {
			Process process = processBuilder.start();

			BufferedReader reader = new BufferedReader(
					new InputStreamReader(process.getInputStream()));
			String line = reader.readLine();

			while (line != null) {
				// Each line is followed by a newline, so line breaks are kept in the result.
				stringBuilder.append(line).append('\n');
				this.outputHandler.accept(line);
				line = reader.readLine();
			}

			// Runs only after the output stream has closed, then waits at most 60 seconds for the
			// process to exit.
			process.waitFor(60L, TimeUnit.SECONDS);

			if (process.exitValue() != 0) {
				// The whole captured output becomes the message, which the catch below embeds in
				// its own message.
				throw new IOException(stringBuilder.toString());
			}
		} catch (InterruptedException | IOException e) {

			String errorMessage = String.format(
					"Failed executing command in path: %s\n , args: %s\n due to: %s",
					this.directory, String.join(" ", command), e.getMessage());
			// Only the cause's message is kept; the cause itself is not attached.
			throw new RuntimeException(errorMessage);

		}
		
		return stringBuilder.toString();
	}
}
