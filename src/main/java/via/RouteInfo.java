package via;

import com.ibm.wala.ssa.DefUse;

/**
 * The definitions and uses of a call graph node's SSA values (WALA's DefUse).
 */
public final class RouteInfo implements CallTarget {

    public final DefUse defUse;

    /**
     * Package-private, so only code in this package wraps a DefUse.
     */
    RouteInfo(DefUse defUse) {
        this.defUse = defUse;
    }
}
