/*
 * Flow function that merges each incoming node value with a fixed label and reports whether the
 * previous value grew.
 */
package via;

final class NodeFlow extends FlowFunction {

    private final ValueMerger flowGraph;

    private final FlowLabel flowNode;

    NodeFlow(ValueMerger flowGraph, FlowLabel flowNode) {
        this.flowGraph = flowGraph;
        this.flowNode = flowNode;
    }

    public String toString() {
        return "NODE-FLOW";
    }

    @Override
    public int hashCode() {
        return 9973 * this.flowNode.hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        return this == obj;
    }

    @Override
    public byte compare(FlowValue previous, FlowValue value) {
        FlowNode oldNode = (FlowNode) previous;
        FlowNode newNode = (FlowNode) value;
        FlowNode node = this.flowGraph.merge(newNode, this.flowNode);
        if (node.includes(oldNode)) {
            return 0;
        }
        oldNode.update(node);
        return 1;
    }
}
