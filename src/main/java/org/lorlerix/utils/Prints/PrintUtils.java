package org.lorlerix.utils.Prints;

import org.lorlerix.statistics.Statistics;

public class PrintUtils {

    private PrintUtils() {
    }

    /**
     * Milliseconds the step has run so far.
     */
    public static long calculateStatisticsTime(Statistics statistics) {
        // For a stopped watch this is the final time; for an unstarted one it is 0.
        return statistics.getStopWatch().getTime();
    }
}
