/*
 * Keeps a stack that mirrors the current depth-first path. Whenever a vertex passing the filter is
 * reached, it hands each consecutive pair on that path to a callback. Vertices are pushed when
 * traversed and popped when finished.
 */
package via;

import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Set;
import java.util.Stack;
import java.util.function.BiConsumer;
import java.util.function.Predicate;

import org.jgrapht.Graph;
import org.jgrapht.event.EdgeTraversalEvent;
import org.jgrapht.event.TraversalListenerAdapter;
import org.jgrapht.event.VertexTraversalEvent;
import org.jgrapht.graph.DefaultEdge;

import lorlerix.analysis.utils.ViaLogger;

public final class StackTrackingListener extends TraversalListenerAdapter<StringNode, DefaultEdge> {
	private final Predicate<StringNode> filter;
	private final BiConsumer<StringNode, StringNode> onPath;
	private final Stack<StringNode> path = new Stack<>();
	public final Set<StringNode> matched = new HashSet<>();
	private final Graph<StringNode, DefaultEdge> graph;

	public StackTrackingListener(Predicate<StringNode> filter, BiConsumer<StringNode, StringNode> onPath,
			Graph<StringNode, DefaultEdge> graph) {
		this.filter = filter;
		this.onPath = onPath;
		this.graph = graph;
	}

	public final void vertexTraversed(VertexTraversalEvent<StringNode> evt) {
		StringNode vertex = evt.getVertex();
		this.path.push(vertex);
		// Reported once per vertex; the push comes first, so the path ends at the matching vertex.
		if (!this.matched.contains(vertex) && this.filter.test(vertex)) {
			this.reportPath();
			this.matched.add(vertex);
		}

	}

	public final void vertexFinished(VertexTraversalEvent<StringNode> evt) {
		StringNode vertex = evt.getVertex();
		StringNode top = this.path.peek();
		// Only the top is popped, keeping the stack aligned with the traversal; on a mismatch the
		// error is logged and the stack is left unchanged.
		if (vertex.equals(top)) {
			this.path.pop();
		} else {
			ViaLogger.getInstance().error("vertexFinished: top of stack does not match finished vertex");
		}

	}

	public final void edgeTraversed(EdgeTraversalEvent<DefaultEdge> evt) {
		StringNode node = (StringNode) this.graph.getEdgeTarget(evt.getEdge());
		// This check ignores matched, so every traversed edge into a passing target reports the
		// path ending at it; the target is pushed only for that report.
		if (this.filter.test(node)) {
			this.path.push(node);
			this.reportPath();
			this.path.pop();
		}
	}

	// reports each consecutive pair of vertices on the current DFS path
	private void reportPath() {
		// Copying into a list iterates from the bottom: a path A, B, C yields (A,B) then (B,C),
		// and a single vertex yields no pairs.
		Iterator<StringNode> p = (new LinkedList<>(this.path)).iterator();
		StringNode a = (StringNode) p.next();
		while (p.hasNext()) {
			StringNode b = p.next();
			this.onPath.accept(a, b);
			a = b;
		}

	}
}
