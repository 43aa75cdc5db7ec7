package via;

/**
 * Chooses the context a callee is analysed in at a call site (WALA's ContextSelector).
 */
public interface CallResolver {

    /**
     * The callee's context for this call, or null for the default one.
     */
    RouteResult resolve(CallGraphNode3 caller, CallSiteRef c, RouteTarget callee, RouteArgument[] args);

    /**
     * The argument positions the choice depends on.
     */
    ResolutionResult2 resolve(CallGraphNode3 n, CallSiteRef routed);
}
