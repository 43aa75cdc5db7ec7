/*
 * Times one step of the scan with a stop watch and holds the statistics of its sub-steps. Call
 * startStatisticLog before endStatisticLog, or the step logs 0 ms.
 */
package org.lorlerix.statistics;

import lombok.Getter;
import lombok.Setter;
import org.apache.commons.lang3.time.StopWatch;
import org.lorlerix.utils.logger.LoggerFactory;
import org.slf4j.Logger;

import java.util.ArrayList;
import java.util.Collection;

/**
 * The timing of a step of the scan, with the steps it holds.
 */
@Getter
@Setter
public class Statistics {

    private static final Logger logger = LoggerFactory.getLogger(Statistics.class);

    private String stepName;
    private long elapsedTime;
    private CompletionStatus completionStatus;
    private Collection<Statistics> subStatistics = new ArrayList<>();
    private final StopWatch stopWatch = new StopWatch();

    public Statistics(String stepName) {
        this.stepName = stepName;
    }

    public void startStatisticLog() {
        // Reset comes first because StopWatch.start throws on a watch that was already started, so
        // the same step can be timed again.
        stopWatch.reset();
        stopWatch.start();
        logger.debug("Start: {}", stepName);
    }

    public void endStatisticLog(CompletionStatus completionStatus) {
        this.completionStatus = completionStatus;
        // Stopping a watch that never started throws, so it is checked first; such a watch reports
        // 0 ms.
        if (stopWatch.isStarted()) {
            stopWatch.stop();
        }
        logger.debug("End: {} - {} ({} ms)", stepName, completionStatus, stopWatch.getTime());
    }
}
