package via;

import com.ibm.wala.util.intset.IntSet;

/**
 * A set of call graph node numbers (WALA's IntSet).
 */
public class ResolutionResult2 {

    public final IntSet set;

    /**
     * Stores the given set itself; no copy is made.
     */
    public ResolutionResult2(IntSet set) {
        this.set = set;
    }
}
