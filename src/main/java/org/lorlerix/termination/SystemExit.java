package org.lorlerix.termination;

import org.lorlerix.utils.PreSystemExitRunners;
import org.lorlerix.utils.StatusCode;
import org.lorlerix.utils.logger.LoggerFactory;
import org.lorlerix.utils.metrics.MetricsUtils;
import org.lorlerix.utils.scaResults.ScaRes;
import org.slf4j.Logger;

/**
 * The one way the program ends: logs the message, runs the pre-exit steps when asked, records the
 * exit code in the metrics, stores the results file and exits with the code.
 */
public class SystemExit {

    private static final Logger logger = LoggerFactory.getLogger(SystemExit.class);

    private SystemExit() {
    }

    public static void exit(StatusCode statusCode, String message, SystemExitLogLevel logLevel, boolean runPreExit) {
        if (message != null && !message.isEmpty()) {
            switch (logLevel) {
                case ERROR:
                    logger.error(message);
                    break;
                case WARN:
                    logger.warn(message);
                    break;
                default:
                    logger.info(message);
                    break;
            }
        }
        // This runs before the metrics and results file are stored, so the runners finish before
        // the JVM exits.
        if (runPreExit) {
            PreSystemExitRunners.runAll();
        }
        MetricsUtils.addEndOfRun(statusCode);
        ScaRes.getInstance().storeResults();
        logger.info("Process finished with exit code {} ({})", statusCode.name(), statusCode.getValue());
        // This does not return. Shutdown work such as deleteOnExit still runs.
        System.exit(statusCode.getValue());
    }
}
