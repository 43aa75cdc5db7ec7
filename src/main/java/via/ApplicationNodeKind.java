package via;

import com.ibm.wala.ipa.callgraph.Context;

/**
 * The context of a node whose method was analysed with the node's own SSA form, as built for it.
 */
public final class ApplicationNodeKind extends RouteResult {

    /**
     * Adds nothing to RouteResult; the subtype itself tells the kind.
     */
    public ApplicationNodeKind(Context context) {
        super(context);
    }
}
