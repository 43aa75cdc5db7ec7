package via;

import com.ibm.wala.ipa.callgraph.ContextItem;

/**
 * A value a context holds under a key.
 */
public interface RouteValue extends ContextItem {
}
