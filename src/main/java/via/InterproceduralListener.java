/*
 * Receives each call-site-to-callee pairing the solver reports, one call per edge.
 */
package via;

public interface InterproceduralListener {
    void onInterproceduralEdge( CallSite actual, Method2 callee );
}
