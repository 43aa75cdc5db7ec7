package via;

import com.ibm.wala.ipa.callgraph.impl.Everywhere;

/**
 * The context a resolver gives when it has none of its own for a call.
 */
final class RouteResults {
    /**
     * Everywhere is WALA's one shared context, so a single instance serves all.
     */
    static final RouteResult UNRESOLVED = new RouteResult(Everywhere.EVERYWHERE);

    private RouteResults() {
    }
}
