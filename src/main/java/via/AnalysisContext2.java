package via;

/**
 * The languages the AR engine analyzes.
 */
public enum AnalysisContext2 {
    /**
     * Sole constant; valueOf needs the exact case "Python".
     */
    Python
}
