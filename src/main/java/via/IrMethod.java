package via;

import com.ibm.wala.ssa.IR;

/**
 * The SSA form of a call graph node's method (WALA's IR).
 */
public final class IrMethod {

    public final IR ir;

    IrMethod(IR ir) {
        this.ir = ir;
    }
}
