package via;

import com.ibm.wala.ipa.callgraph.Context;

/**
 * The context a call graph node's method is analysed in (WALA's Context).
 */
public class RouteResult {

    public final Context context;

    public RouteResult(Context context) {
        this.context = context;
    }
}
