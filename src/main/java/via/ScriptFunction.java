package via;

import org.mozilla.javascript.Context;

/**
 * A script object that can be called (Rhino's Function).
 */
public interface ScriptFunction extends ScriptObject {
    /**
     * Runs the function with this object and scope on the given arguments.
     */
    Object invoke(Context context, ScriptObject thisObject, ScriptObject scope, Object[] arguments);
}
