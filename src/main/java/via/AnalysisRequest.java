package via;

/**
 * What a call graph is built from: its entry points and options.
 */
public final class AnalysisRequest {

    /**
     * Entries are fixed at creation; sensitivity defaults to FULL, cacheResults and typed to
     * false.
     */
    public final Iterable<EntryPoint> entries;
    public Sensitivity sensitivity = Sensitivity.FULL;
    public boolean cacheResults;
    // Tells the class an allocation site makes.
    public ClassRepository resolver;
    // Whether constants are told apart by value.
    public boolean typed;

    public AnalysisRequest(Iterable<EntryPoint> entries) {
        this.entries = entries;
    }
}
