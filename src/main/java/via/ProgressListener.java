package via;

/**
 * Receives the progress of the precise analysis.
 */
public interface ProgressListener {
    /**
     * ProjectLoader passes the number of scripts loaded as progress and the node count as total.
     */
    void update(double progress, int total);
}
