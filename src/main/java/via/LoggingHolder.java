package via;

import lorlerix.analysis.utils.ViaLogger;

/**
 * Holds a name together with the shared logger.
 */
public final class LoggingHolder {
  /**
   * Shared logger for every holder instance.
   */
  public static final ViaLogger logger = ViaLogger.getInstance();
  public final String name;

  public LoggingHolder(String name) {
    this.name = name;
  }
}
