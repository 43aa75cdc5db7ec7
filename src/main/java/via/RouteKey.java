package via;

import com.ibm.wala.ipa.callgraph.ContextKey;

/**
 * The key of a context value.
 */
public final class RouteKey {

    // The receiver object of the call.
    public static final RouteKey TARGET = new RouteKey(ContextKey.RECEIVER);

    public final ContextKey key;

    /**
     * Private, so TARGET is the only key this class ever holds.
     */
    private RouteKey(ContextKey key) {
        this.key = key;
    }
}
