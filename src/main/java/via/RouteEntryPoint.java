package via;

import com.ibm.wala.ipa.callgraph.impl.DefaultEntrypoint;

/**
 * A method called from the graph's root with arguments of its declared types.
 */
public final class RouteEntryPoint extends DefaultEntrypoint implements EntryPoint {

    /**
     * WALA reads the method's declared parameter types against this hierarchy.
     */
    public RouteEntryPoint(RouteTarget target) {
        super(target.method, target.repository.cha);
    }
}
