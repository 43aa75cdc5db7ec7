/*
 * Stores, reads and checks named variable bindings within script scopes.
 */
package via;

public interface ObjectBindings {
    void putBinding(String varName, ScriptObject scope, Object value);
    void getBinding(String varName, ScriptObject scope);
    boolean hasBinding(String varName);

}
