package lorlerix.analysis.utils;

/**
 * The algorithm the precise analysis built its call graph with.
 */
public enum PreciseAlgorithm {
    UNKNOWN,
    WS_SOLVER,
    ZERO_ONE_CFA
}
