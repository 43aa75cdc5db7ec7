package via;

import com.ibm.wala.ipa.callgraph.impl.Everywhere;

/**
 * Answers for every node, reading the SSA forms from the program input's cache.
 */
public final class DepthLimitHandler implements Handler {

    private final AnalysisOptions options;
    private final ProgramInput input;

    public DepthLimitHandler(AnalysisOptions options, ProgramInput input) {
        this.options = options;
        this.input = input;
    }

    @Override
    public boolean isLeaf(CallGraphNode x) {
        // Claims every node, so as the first handler of a ChainHandler it answers every query.
        return true;
    }

    @Override
    public IrMethod methodOf(CallGraphNode x) {
        // Always uses the context-free IR; the options are not read here.
        return new IrMethod(input.cache.getIR(x.method.method, Everywhere.EVERYWHERE));
    }
}
