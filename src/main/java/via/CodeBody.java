package via;

import com.ibm.wala.ipa.callgraph.CGNode;
import com.ibm.wala.ssa.IR;
import com.ibm.wala.ssa.SymbolTable;

/**
 * The code a call graph node runs (WALA's CGNode with its IR): for a node WALA built, the node, its SSA
 * instructions and their symbol table; for a JavaScript function, the code body it is.
 */
public final class CodeBody {
    public final CGNode node;
    public final IrMethod ir;
    public final SymbolTable symbolTable;
    private final CallInstruction site;

    CodeBody(CGNode node) {
        IR code = node.getIR();
        this.node = node;
        this.ir = new IrMethod(code);
        // When the node has no IR, the symbol table stays null and ir wraps null.
        this.symbolTable = code == null ? null : code.getSymbolTable();
        this.site = null;
    }

    CodeBody(CallInstruction site) {
        this.node = null;
        // A JavaScript body has no WALA node or IR; only the site is set.
        this.ir = new IrMethod(null);
        this.symbolTable = null;
        this.site = site;
    }

    /**
     * The JavaScript code body; null for a node WALA built.
     */
    public CallInstruction getSite() {
        return site;
    }
}
