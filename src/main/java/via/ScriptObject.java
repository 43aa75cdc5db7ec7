package via;

/**
 * A script object that holds variables (Rhino's Scriptable).
 */
public interface ScriptObject {
}
