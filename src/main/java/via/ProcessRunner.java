/*
 * Runs an external command in a fixed working directory, merging stderr into stdout, collecting
 * the output as one string and passing each line to a listener. The public constructor drops null
 * arguments and installs a listener that ignores lines. execute takes its own argument array
 * rather than the stored one. A non-zero exit, or an I/O or interrupt failure, is rethrown as a
 * RuntimeException that names the directory and the command.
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

public final class ProcessRunner {

  private final String workingDirectory;
  public final String[] arguments;
  private final Consumer<String> outputListener;

  public TargetFramework targetFramework;

  public ProcessRunner(String workingDirectory, TargetFramework tfm, String... arguments) {
    this(workingDirectory,
        Arrays.stream(arguments).filter(Objects::nonNull).toArray(String[]::new));

    // Set after delegation, because the call to this(...) must come first in a constructor.
    this.targetFramework = tfm;
  }

  private ProcessRunner(String workingDirectory, Consumer<String> outputListener,
      String... arguments) {
    this.workingDirectory = workingDirectory;
    this.arguments = Arrays.stream(arguments)
        .filter(Objects::nonNull)
        .toArray(String[]::new);
    this.outputListener = outputListener;
  }

  private ProcessRunner(String workingDirectory, String... arguments) {
    this(workingDirectory, noop -> {
        },
        Arrays.stream(arguments)
            .filter(Objects::nonNull)
            .toArray(String[]::new));
  }

  public final String execute(String[] arguments) {
    File currentDirectory = new File(this.workingDirectory);

    ProcessBuilder processBuilder = new ProcessBuilder(arguments) //
        .directory(currentDirectory);

    // Merging stderr means error text also lands in the returned output and in the failure
    // message, and only one stream has to be drained.
    processBuilder.redirectErrorStream(true);

    Process process;
    final StringBuilder output = new StringBuilder();

    try {
      process = processBuilder.start();

      BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
      String line = reader.readLine();

      while (line != null) {
        // Lines are joined with newline separators, so multi-line output keeps its structure.
        output.append(line);
        outputListener.accept(line);
        line = reader.readLine();
        // Example: lines a and b give "a\nb", with no trailing newline.
        if (line != null) {
          output.append('\n');
        }
      }

      // wait up to 60 seconds for the process to complete
      process.waitFor(60, TimeUnit.SECONDS);

      // The collected output becomes the IOException message, so it is carried into the
      // RuntimeException text below.
      if (process.exitValue() != 0) {
        throw new IOException(output.toString());
      }
    } catch (InterruptedException | IOException exception) {
      // Only the cause's message is kept; the caught exception is not attached as a cause.
      throw new RuntimeException(String.format(
          "Failed executing command in path: %s\n"
              + " , args: %s\n due to: %s", this.workingDirectory, String.join(" ", arguments),
          exception.getMessage()));
    }

    return output.toString();
  }

}
