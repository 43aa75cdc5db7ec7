/*
 * Contract for nodes that report whether they are resolved and expose a delegate Method2.
 */
package via;

public interface Resolvable {
    boolean isResolved();

    Method2 getDelegate();
}
