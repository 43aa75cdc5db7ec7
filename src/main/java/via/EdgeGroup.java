package via;

import com.ibm.wala.ssa.SSACFG;

/**
 * The control flow graph of a method's SSA form.
 */
public final class EdgeGroup {

    public final SSACFG cfg;

    /**
     * Package-private, so only code in this package creates it.
     */
    EdgeGroup(SSACFG cfg) {
        this.cfg = cfg;
    }
}
