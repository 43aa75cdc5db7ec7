package via;

import java.util.List;

import lorlerix.analysis.utils.ViaLogger;

/**
 * A chain of responsibility to facilitate running JDeps multiple times with different strategies.
 * Uses the next strategy in the chain as an error callback.
 */
public final class JDepsRunnerChain implements JDepsRunner {

  private static final ViaLogger logger = ViaLogger.INSTANCE;

  private List<JDepsRunner> runners;

  public JDepsRunnerChain(List<JDepsRunner> runners) {
    this.runners = runners;
  }

  /**
   * Tries runners in order and returns the first result with exit code 0; failures and exceptions
   * move on to the next.
   */
  @Override
  public final JDepsResult run(String path, String output) {
    for (var runner : this.runners) {
      try {
        var result = runner.run(path, output);
        if (result.exitCode == 0) {
          return result; // Success
        }
      } catch (Exception e) {
        logger.error("Failed executing JDeps with  runner: " + runner.getClass(), e);
      }
    }

    // Reached when every runner failed or the list is empty.
    throw new RuntimeException("Couldn't create dot files");
  }
}
