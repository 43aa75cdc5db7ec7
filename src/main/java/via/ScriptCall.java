/*
 * Holds a script function with its this-object, scope and arguments, so it can run later under the
 * Rhino Context supplied to call.
 */
package via;

import org.mozilla.javascript.Context;

/**
 * Call to a dynamic function.
 */
public final class ScriptCall implements ContextFunction {

    private ScriptFunction function;
    private ScriptObject thisObject;
    private ScriptObject scope;
    private Object[] arguments;

    public ScriptCall(ScriptFunction function, ScriptObject thisObject, ScriptObject scope,
                        Object[] arguments) {
        this.function = function;
        this.thisObject = thisObject;
        this.scope = scope;
        this.arguments = arguments;
    }

    @Override
    public final Object call(Context context) {
        // Passes the stored fields straight through and returns the function's result.
        return function.invoke(context, thisObject, scope, arguments);
    }
}
