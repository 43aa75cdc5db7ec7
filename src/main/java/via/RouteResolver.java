package via;

/**
 * Picks the method a call of a call graph node runs (WALA's MethodTargetSelector); null when it
 * finds none.
 */
public interface RouteResolver {

    /**
     * The result may be null, so callers check it before use.
     */
    RouteTarget resolve(CallGraphNode3 caller, CallSiteRef callSite, SourceNode receiver);
}
