/*
 * Applies a subclass's operations to a flow state over an inclusive index span. Each pass copies
 * the incoming state into the shared result field, lets every operation in the span update it
 * through a callback, and returns it. merge dispatches to the visitor and mergeWithThird to the
 * finder; setup stores both and must run before either pass.
 */
package via;

public abstract class AbstractFlowAnalysis implements FlowAnalysis, CompletionCheck {

    final InstructionTable context;
    public FlowState result;
    private OperationVisitor visitor;
    private OperationFinder ruleSet;
    private int currentIndex = 0;
    private IndexRange range;

    public AbstractFlowAnalysis(InstructionTable context) {
        this.context = context;
    }

    protected final void setup(OperationVisitor visitor, OperationFinder finder) {
        this.visitor = visitor;
        this.ruleSet = finder;
    }

    @Override
    public boolean isComplete() {
        return false;
    }

    @Override
    public final FlowState merge(FlowState initResult, IndexRange blockSpan) {
        result = initResult.copy();
        // Cleared so that getRange returns null during a plain merge, not a range left over from
        // an earlier mergeWithThird.
        range = null;
        final var operations = getOperations();
        for (int index = blockSpan.start(); index <= blockSpan.end(); index++) {
            // Set before each dispatch so callbacks that read getCurrentIndex or getOffset see the
            // operation being visited; after a non-empty pass it holds the span end.
            currentIndex = index;
            operations[index].accept(visitor);
        }
        return result;
    }

    @Override
    public final FlowState mergeWithThird(FlowState initialValue, IndexRange blockScope, IndexRange range) {
        result = initialValue.copy();
        this.range = range;
        Operation[] operations = getOperations();
        for (int index = blockScope.start(); index <= blockScope.end(); index++) {
            currentIndex = index;
            operations[index].acceptFinder(ruleSet);
        }
        return result;
    }

    public final int getCurrentIndex() {
        return currentIndex;
    }

    public final int getOffset() {
        return context.offsetOf(currentIndex);
    }

    protected final IndexRange getRange() {
        return range;
    }

    public abstract Operation[] getOperations();
}
