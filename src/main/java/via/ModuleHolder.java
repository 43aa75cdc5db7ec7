/*
 * Empty object node keeping a private reference to a file node.
 */
package via;

public final class ModuleHolder extends EmptyObjectNode {
    private DirectoryNode module;
}
