package via;

import org.mozilla.javascript.ast.AstRoot;

/**
 * The parsed script of a transpiled module (Rhino's AstRoot).
 */
public final class TranspileResult extends ScriptNode {

    TranspileResult(AstRoot root) {
        // The root has no parent; its source name comes from the AstRoot.
        super(root, null);
    }
}
