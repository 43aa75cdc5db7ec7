/*
 * Removes from a scope every reference whose name matches the name of one of its descendants.
 */
package via;

public final class ChildRemover extends ReferenceCleaner {
    @Override protected final void cleanNode(final Method2 scope) {
        for (final String child : collectNames(scope)) {
            scope.removeReference(child);
        }
    }
}
