package via;

import java.util.Comparator;
import java.util.SortedSet;
import java.util.TreeSet;

import com.ibm.wala.ssa.IR;
import com.ibm.wala.ssa.SSAAbstractInvokeInstruction;
import com.ibm.wala.ssa.SSAInstruction;

/**
 * The SSA form of a call graph node's method (WALA's IR).
 */
public final class IrMethod {

    public final IR ir;
    /**
     * The instructions by index; null where the index holds none.
     */
    public final IrInstruction[] instructions;

    IrMethod(IR ir) {
        this.ir = ir;
        // A null IR yields an empty instruction array, so the loops below need no null check.
        SSAInstruction[] code = ir == null ? new SSAInstruction[0] : ir.getInstructions();
        this.instructions = new IrInstruction[code.length];
        for (int i = 0; i < code.length; i++) {
            instructions[i] = code[i] == null ? null : new IrInstruction(code[i]);
        }
    }

    /**
     * Returns the internal array, not a copy; entries may be null.
     */
    public SsaInstruction[] getInstructions() {
        return instructions;
    }

    /**
     * The indexes of the instructions that make the call, in order.
     */
    public SortedSet<IndexedCallSite> instructionIndexOf(CallSiteRef callSite) {
        // Ordered and deduplicated by index alone, since every element holds the same call site.
        SortedSet<IndexedCallSite> result = new TreeSet<>(Comparator.comparingInt(IndexedCallSite::getIndex));
        for (int i = 0; i < instructions.length; i++) {
            // Every invoke whose program counter matches is added, so one call site can yield
            // several indexes.
            if (instructions[i] != null && instructions[i].instruction instanceof SSAAbstractInvokeInstruction
                    && ((SSAAbstractInvokeInstruction) instructions[i].instruction).getCallSite().getProgramCounter() == callSite.pc) {
                result.add(new IndexedCallSite(i, callSite));
            }
        }
        return result;
    }
}
