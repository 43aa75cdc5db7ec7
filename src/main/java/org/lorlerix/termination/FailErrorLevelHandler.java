package org.lorlerix.termination;

import org.lorlerix.utils.StatusCode;
import org.slf4j.Logger;

/**
 * Decides what a failure does, by the "failErrorLevel" setting: ALL ends the program on any
 * failure, a failure's own level (e.g. "preStep") ends it on failures of that level, and anything
 * else only logs the failure.
 */
public class FailErrorLevelHandler {

    public static final String ALL = "ALL";

    private static final FailErrorLevelHandler instance = new FailErrorLevelHandler();

    private String failErrorLevel = "";

    private FailErrorLevelHandler() {
    }

    public static FailErrorLevelHandler getInstance() {
        return instance;
    }

    public void setFailErrorLevel(String failErrorLevel) {
        // Null is stored as empty, so the checks below never meet a null field.
        this.failErrorLevel = failErrorLevel == null ? "" : failErrorLevel;
    }

    public void handleFailErrorLevel(String message, Logger logger, String level) {
        handleFailErrorLevel(message, logger, level, false);
    }

    /**
     * The flag tells whether impact analysis is on; it goes to the log with the failure.
     */
    public void handleFailErrorLevel(String message, Logger logger, String level, boolean impactAnalysisEnabled) {
        logger.debug("Failure of level {} (impact analysis {})", level, impactAnalysisEnabled);
        // Case is ignored, so "all" or "PRESTEP" match too. A null level matches only ALL.
        if (ALL.equalsIgnoreCase(failErrorLevel) || failErrorLevel.equalsIgnoreCase(level)) {
            // This does not return: SystemExit ends the program after the pre-exit steps.
            SystemExit.exit(StatusCode.ERROR, message, SystemExitLogLevel.ERROR, true);
        } else if (message != null && !message.isEmpty()) {
            logger.warn(message);
        }
    }
}
