package via;

/**
 * Marker for the engine settings that AnalysisSettings keeps per language.
 */
public interface Node3 {
}
