/*
 * How a timed step ended, recorded by Statistics.endStatisticLog.
 */
package org.lorlerix.statistics;

public enum CompletionStatus {
    COMPLETED, FAILED
}
