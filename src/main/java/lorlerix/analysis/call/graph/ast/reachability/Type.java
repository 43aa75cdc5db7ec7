package lorlerix.analysis.call.graph.ast.reachability;

/**
 * What a NameGetter looks a script's functions up by.
 */
public enum Type {
    /**
     * The name is a line number: the functions whose lines hold it.
     */
    LINE
}
