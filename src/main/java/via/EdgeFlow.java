/*
 * Relaxes one edge between two labels: the target value is merged with both labels through the
 * shared ValueMerger, and the source value is widened by the result. relax returns 1 when the
 * source value changed and 0 when the merge added nothing.
 */
package via;

final class EdgeFlow extends FlowFunction {
    private final ValueMerger solver;
    private final FlowLabel sourceLabel;
    private final FlowLabel targetLabel;

    EdgeFlow(final ValueMerger solver, final FlowLabel sourceLabel, final FlowLabel targetLabel) {
        this.solver = solver;
        this.sourceLabel = sourceLabel;
        this.targetLabel = targetLabel;
    }

    @Override
    public final String toString() {
        return "EDGE-FLOW";
    }

    @Override
    public final int hashCode() {
        // Equality is identity, so instances with equal labels stay distinct; a hash built only
        // from the labels still agrees with that.
        return (sourceLabel.hashCode() ^ targetLabel.hashCode()) * 9973;
    }

    @Override
    public final boolean equals(final Object obj) {
        return this == obj;
    }

    @Override
    public final byte relax(final FlowValue sourceValue, final FlowValue targetValue) {
        final FlowNode node = (FlowNode)sourceValue;
        final FlowNode ret = (FlowNode)targetValue;

        final FlowNode edgeFlow = solver.mergeWithThird(ret, sourceLabel, targetLabel);
        if (edgeFlow.isSubsumedBy(node))
            return 0;
        node.update(edgeFlow);
        return 1;
    }
}
