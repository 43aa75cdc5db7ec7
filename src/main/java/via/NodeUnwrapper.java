package via;

import com.ibm.wala.ipa.callgraph.CGNode;
import com.ibm.wala.ipa.callgraph.ContextKey;

/**
 * Finds the node that owns the objects made in a node analysed for one caller.
 */
public final class NodeUnwrapper {

    private NodeUnwrapper() {
    }

    /**
     * The caller the container context names, or null when it names none.
     */
    public static CallGraphNode3 unwrap(CallGraphNode3 owner, RouteResult container) {
        Object caller = container.context.get(ContextKey.CALLER);
        // Returns null unless the context's caller is a CGNode and the owner is a WalaNode. The
        // result is looked up through the owner.
        return caller instanceof CGNode && owner instanceof WalaNode ? ((WalaNode) owner).sibling((CGNode) caller) : null;
    }
}
