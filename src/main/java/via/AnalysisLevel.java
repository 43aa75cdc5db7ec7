package via;

/**
 * Depth of the reachability analysis; a higher level runs more of the engine.
 */
public enum AnalysisLevel {
    ROUGH(1),
    JS_FRONTEND(2),
    DEEP(3),
    JAVA_TYPE(4),
    REFLECTION(5);

    public final int level;

    AnalysisLevel(int level) {
        this.level = level;
    }

    /**
     * Lookup by number, e.g. 3 gives DEEP; any number outside 1 to 5 throws ViaException.
     */
    public static AnalysisLevel fromLevel(int level) {
        for (AnalysisLevel analysisLevel : values()) {
            if (analysisLevel.level == level) {
                return analysisLevel;
            }
        }
        throw new ViaException("Unknown analysis level " + level);
    }
}
