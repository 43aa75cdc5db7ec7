package via;

/**
 * Told how far an analysis has come, in percent; step is how often (in percent) it is worth reporting.
 */
@FunctionalInterface
public interface ProgressListener {
    void update(double percent, int step);
}
