/*
 * Collects the class names lying on depth-first paths that lead to vertices picked by a predicate,
 * and acts as an ArgumentProvider that builds route arguments from resolved call graph nodes,
 * edges and types. The static search drives a StackTrackingListener. The instance methods use the
 * request's resolver and typed flag, and pass two cases to an ArgumentFactory built on the same
 * request and hierarchy.
 */
package via;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;
import java.util.function.Predicate;

import org.jgrapht.Graph;
import org.jgrapht.graph.DefaultEdge;
import org.jgrapht.traverse.DepthFirstIterator;

public final class ReachabilityEngine implements ArgumentProvider {

	public static Set<String> reachableClasses(Collection<StringNode> vertices, Graph<StringNode, DefaultEdge> graph,
			Predicate<StringNode> filter) {
		Set<String> matches = new HashSet<>();
		DepthFirstIterator<StringNode, DefaultEdge> itr = new DepthFirstIterator<>(graph, vertices);
		// A vertex whose value is already in matches also counts as a target, so a later path
		// reaching any known path vertex is added too; each reported pair adds both ends' values.
		itr.addTraversalListener(new StackTrackingListener(
				filter.or((vertex) -> matches.contains(vertex.getValue())),
				(vertex, next) -> {
					matches.add(vertex.getValue());
					matches.add(next.getValue());
				}, graph));

		// The iterator is drained only for the listener's side effects.
		while(itr.hasNext()) {
			itr.next();
		}

		return matches;
	}

	private final ClassRepository hierarchy;
	private final AnalysisRequest context;
	private final ArgumentFactory innerFactory;

	public ReachabilityEngine(AnalysisRequest context, ClassRepository hierarchy) {
		this.context = context;
		this.hierarchy = hierarchy;
		this.innerFactory = new ArgumentFactory(context, hierarchy);
	}

	public final RouteArgument create(CallGraphNode3 node, CallGraphEdge edge) {
		SourceNode resolved = this.context.resolver.resolve(node, edge);
		if (resolved == null) {
			return null;
		} else {
			CallGraphNode3 unwrap;
			// A node inside a ContainerNode is replaced by its unwrapped form when NodeUnwrapper
			// finds one; otherwise the node itself is used.
			if (!(node.getContainer() instanceof ContainerNode)
					|| (unwrap = NodeUnwrapper.unwrap(node.getOwner(), node.getContainer())) == null) {
				return new SourceArgument(node, resolved);
			} else {
				return new SourceArgument(unwrap, resolved);
			}
		}
	}

	public final RouteArgument create(CallGraphNode3 node, CallGraphEdge edge, int index) {
		IndexedSourceNode resolved;
		if ((resolved = (IndexedSourceNode) this.context.resolver.resolve(node, edge)) == null) {
			return null;
		} else {
			return new IndexedArgument(node, edge, resolved, index);
		}
	}

	public final <T> RouteArgument create(TypeReferences typeRef, T value) {
		// With typed requests the value is kept alongside the type node found in the hierarchy;
		// otherwise only the type node is used.
		return (RouteArgument) (this.context.typed ? new TypedArgument<>(value, this.hierarchy.findNode(typeRef))
				: new UntypedArgument(this.hierarchy.findNode(typeRef)));
	}

	public final RouteArgument create(CallGraphNode3 node, IndexedCallSite callSite, TypeReferences typeRef) {
		return this.innerFactory.create(node, callSite, typeRef);
	}

	public final RouteArgument create(Object value, TypeReferences typeRef) {
		return this.innerFactory.create(value, typeRef);
	}
}
