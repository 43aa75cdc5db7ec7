package via;

/**
 * Runs JDeps.
 */
public interface JDepsRunner {
  /**
   * Execute JDeps with the specified parameters.
   *
   * @param path - The path to run JDeps with
   * @param output - the output location
   *
   * @return the JDepsResult containing the result info
   */
  JDepsResult run(String path, String output);
}
