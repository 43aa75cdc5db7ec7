package via;

import com.ibm.wala.ipa.callgraph.IAnalysisCacheView;

/**
 * The cache of the methods' SSA forms that a call graph construction reads.
 */
public final class ProgramInput {

    public final IAnalysisCacheView cache;

    /**
     * Stores the given cache itself; no copy is made.
     */
    public ProgramInput(IAnalysisCacheView cache) {
        this.cache = cache;
    }
}
