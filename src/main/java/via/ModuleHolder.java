package via;

/**
 * Wraps a single file node.
 */
public final class ModuleHolder extends ModuleWrapper {
    private FileNode module;
}
