package via;

/**
 * What a call graph is built from: its entry points and options.
 */
public final class AnalysisRequest {

    public final Iterable<EntryPoint> entries;
    public Sensitivity sensitivity = Sensitivity.FULL;
    public boolean cacheResults;

    public AnalysisRequest(Iterable<EntryPoint> entries) {
        this.entries = entries;
    }
}
