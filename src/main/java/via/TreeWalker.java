/*
 * Applies a ReferenceCleaner to a scope and then recursively to every child scope, each parent
 * before its children.
 */
package via;

public final class TreeWalker {
    private final ReferenceCleaner visitor;
    public TreeWalker(final ReferenceCleaner visitor) {
        this.visitor = visitor;
    }

    public final void walk(final Method2 node) {
        node.accept(visitor, null);
        for (final Method2 child : node.getChildScopes()) {
            walk(child);
        }
    }
}
