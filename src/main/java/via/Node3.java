package via;

/**
 * A value handed to the analysis settings for one engine (IntValue carries its time budget).
 */
public interface Node3 {
}
