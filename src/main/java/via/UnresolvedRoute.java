package via;

/**
 * The context of a callee the wrapped resolver gave no context for: one per calling node and call site.
 */
public final class UnresolvedRoute extends RouteResult {

    public UnresolvedRoute(CallGraphNode3 node, CallSiteRef site) {
        // The context holds the call site and the calling node's code body only.
        super(new ExactSource(site, node.getNode()));
    }
}
