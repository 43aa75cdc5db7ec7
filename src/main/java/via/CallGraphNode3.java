package via;

import java.util.Iterator;

/**
 * A node of a call graph: a method analysed in one context (WALA's CGNode).
 */
public interface CallGraphNode3 {

    RouteTarget getMethodRef();

    RouteResult getRouteResult();

    boolean isCallFrom(CallSiteRef edge, CallGraphNode3 source);

    IrMethod getIrMethod();

    RouteInfo getRouteInfo();

    Iterator<CallSiteRef> getCallSiteIterator();

    ClassRepository getClassHierarchy();

    int getIndex();

    void setIndex(int index);

    /**
     * The node the objects made in this node belong to.
     */
    default CallGraphNode3 getOwner() {
        // By default a node owns its own allocations; override this when the objects belong to
        // another node.
        return this;
    }

    /**
     * The context that tells whether this node was analysed on behalf of another.
     */
    default RouteResult getContainer() {
        // This gives the same value as getRouteResult unless it is overridden.
        return getRouteResult();
    }

    /**
     * The code the node runs: WALA's node with its IR for nodes of a call graph WALA built, the code body
     * for those of a JavaScript call graph; null otherwise.
     */
    default CodeBody getNode() {
        // Callers must handle null, which every node returns unless it overrides this.
        return null;
    }

    /**
     * The file of the node's code, for nodes of a JavaScript call graph; null otherwise.
     */
    default String getFile() {
        return null;
    }

    /**
     * The code the node runs, for nodes of a JavaScript call graph; null otherwise.
     */
    default SsaInstruction getInstruction() {
        return null;
    }

    /**
     * The kind of context the node was analysed in.
     */
    default RouteResult getKind() {
        return getRouteResult();
    }

    /**
     * The SSA form of the node's method.
     */
    default IrMethod getIr() {
        // Overriding getIrMethod alone changes what this returns too.
        return getIrMethod();
    }
}
