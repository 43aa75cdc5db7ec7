/*
 * Holds a jdeps run's exit code, output and messages; JDepsRunnerChain treats exit code 0 as
 * success.
 */
package via;

import java.util.List;

/**
 * The result of executing JDeps.
 */
public final class JDepsResult {
  public final Integer exitCode;
  public final String output;
  public final List<String> messages;

  public JDepsResult(Integer exitCode, String output, List<String> messages) {
    this.exitCode = exitCode;
    this.output = output;
    this.messages = messages;
  }
}
