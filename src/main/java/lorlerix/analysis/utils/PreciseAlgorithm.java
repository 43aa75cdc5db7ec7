package lorlerix.analysis.utils;

/**
 * The algorithm a precise (call graph) analysis ran with.
 */
public enum PreciseAlgorithm {
    /**
     * UNKNOWN comes first, so its ordinal is 0.
     */
    UNKNOWN, WS_SOLVER, ZERO_ONE_CFA
}
