/*
 * Work to run under a Rhino Context, returning its result.
 */
package via;

import org.mozilla.javascript.Context;

public interface ContextFunction {
    Object call(Context context);
}
