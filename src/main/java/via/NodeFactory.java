/*
 * Creates FlowNode vertices for a FlowGraph on behalf of a FlowAnalysis, and remembers the marked
 * node that carries the flow's first label. complete builds the graph and then removes every edge
 * of that remembered node; finish notifies the owning analysis after the superclass's finish.
 */
package via;

import java.util.Iterator;

final class NodeFactory extends AbstractNodeFactory {
	private FlowNode current;
	private FlowAnalysis owner;

	NodeFactory(final FlowAnalysis analysis, final FlowGraph cfg) {
		super(cfg);
		this.owner = analysis;
	}

	@Override
	public void complete() {
		// Builds first, then strips all edges of the remembered start node; the edge set is copied
		// before the removal so the loop never iterates over a collection that it is changing.
		super.build(false);

		// remove the edges of the first node
		for (Iterator iterator = GraphUtils.copyOf(getGraph().edgesOf(current)).iterator(); iterator.hasNext();) {
			final FlowEdge killed = (FlowEdge) iterator.next();
			remove((GraphElement) killed);
		}
	}

	@Override
	public void finish() {
		super.finish();
		owner.nodesFinished();
	}

	@Override
	public FlowValue createNode(final Object key, final Object info) {
		final FlowLabel lb = (FlowLabel)key;
		final FlowLabel data = (FlowLabel)info;

		assert lb != null;
		assert data != null;

		// info is only checked for null; the node is built from the label alone.
		final FlowNode n = new FlowNode(owner, lb);

		return n;
	}

	@Override
	public FlowValue[] newArray(final int length) {
		return new FlowNode[length];
	}

	@Override
	public FlowValue createNode(final Object key, final boolean marked) {
		final FlowLabel lb = (FlowLabel)key;
		final boolean mk = (boolean)marked;
		
		assert lb != null;

		final FlowNode n = new FlowNode(owner, lb);
		
		// Only a marked node whose label equals the label at index 0 of the owner's flow becomes
		// current; a later match replaces an earlier one.
		if (mk && lb.equals(owner.flow.labelAt(0))) {
			this.current = n;
		}

		return n;
	}
}
