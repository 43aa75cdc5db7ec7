package via;

/**
 * A call graph source that reads every node's own bytecode.
 */
public interface ProgramCallGraphSource extends CallGraphSource {
}
