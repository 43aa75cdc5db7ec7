package via;

import com.ibm.wala.ipa.callgraph.Context;

/**
 * The context of a node analysed for one calling node, whose objects belong to that caller.
 */
public final class ContainerNode extends RouteResult {

    /**
     * Only wraps the given context; all behaviour comes from RouteResult.
     */
    public ContainerNode(Context context) {
        super(context);
    }
}
