package via;

/**
 * Checked exception stopping the analysis of an application.
 */
public class AnalysisException3 extends Exception {
    /**
     * Checked, so callers must catch or declare it, unlike ViaException.
     */
    public AnalysisException3(String message) {
        super(message);
    }
}
