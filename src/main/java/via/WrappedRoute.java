package via;

import com.ibm.wala.ipa.callgraph.DelegatingContext;

/**
 * The context the wrapped resolver gave, kept apart per calling node and call site.
 */
public final class WrappedRoute extends RouteResult {

    public WrappedRoute(CallGraphNode3 node, CallSiteRef site, RouteResult resolved) {
        // The exact source is asked first, so its keys win over those of the resolved context.
        super(new DelegatingContext(new ExactSource(site, node.getNode()), resolved.context));
    }
}
