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
     * The kind of context the node was analysed in.
     */
    default RouteResult getKind() {
        return getRouteResult();
    }
}
