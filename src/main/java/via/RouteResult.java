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

    /**
     * The value held under the key, when it is one of ours; null otherwise.
     */
    public final RouteValue get(RouteKey key) {
        // Under the key a WALA context may hold nothing, or an item of a foreign type.
        Object item = context.get(key.key);
        // Both of those cases yield null here.
        return item instanceof RouteValue ? (RouteValue) item : null;
    }
}
