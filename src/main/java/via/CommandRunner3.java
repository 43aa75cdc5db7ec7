package via;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.function.Consumer;

public final class CommandRunner3 extends ProcessRunner3 {
	public List<String> arguments = new LinkedList<>();

	/**
	 * @param executable executable path
	 * @param warningLogger a consumer to process warning messages
	 */
	public CommandRunner3(String executable, Consumer<String> warningLogger) {
		super(executable, warningLogger);
	}

	/**
	 * Runs the executable with the configured arguments followed by the two given ones
	 * @return standard output of the process
	 */
	public final String run(String adopter, String file) {
		// The configured arguments come first and the two call arguments last; the arguments list
		// itself is not changed.
		LinkedList<String> args = new LinkedList<>(arguments);
		args.addAll(Arrays.asList(adopter, file));
		return execute4(args);
	}
}
