/*
 * Builds a read-only snapshot of the part of a graph that can be reached from one root, to be used
 * through WALA's Graph interface. reachableFrom runs a GraphWalker with the given successor
 * function, records each visited node, and files each reported edge in both an outgoing and an
 * incoming list. Queries then read these maps, and a node with no recorded edges yields an empty
 * neighbour set. Every mutating method throws UnsupportedOperationException, so the graph stays as
 * it was built.
 */
package via;

import com.google.common.collect.Iterables;
import com.ibm.wala.util.graph.Graph;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Stream;

/**
 * Read-only graph of the nodes reachable from a given root node.
 */
public final class ReachabilityGraph<T> implements Graph<T> {
    // neighbourhood information
    private final Map<T, ? extends Iterable<T>> successors, predecessors;
    // node information
    private final Set<T> nodes;

    /**
     * Only reachableFrom calls this; the maps and the set are stored as given, without copying.
     */
    private ReachabilityGraph(Map<T, ? extends Iterable<T>> successors, Map<T, ? extends Iterable<T>> predecessors, Set<T> nodes) {
        this.successors = successors;
        this.predecessors = predecessors;
        this.nodes = nodes;
    }

    public static <T> ReachabilityGraph<T> reachableFrom(T root, Function<T, Iterable<T>> successors) {
        // collect data
        Set<T> visitedNodes = new HashSet<>();
        Map<T, List<T>> outgoing = new HashMap<>();
        Map<T, List<T>> incoming = new HashMap<>();
        // populate `ReachabilityGraph` fields via graph traversal
        GraphWalker<T> walker = GraphWalker.of(successors);
        walker.onVisit = visitedNodes::add;
        // Each edge goes into both maps, so predecessor queries do not need a reverse traversal;
        // edge (a,b) appears in outgoing[a] and in incoming[b].
        walker.onEdge = (parent, child) -> {
            // add from->to into outgoing edge map
            outgoing.putIfAbsent(parent, new ArrayList<>());
            outgoing.get(parent).add(child);
            // add to->from into incoming edge map
            incoming.putIfAbsent(child, new ArrayList<>());
            incoming.get(child).add(parent);
        };
        walker.traverse(root);
        return new ReachabilityGraph<>(outgoing, incoming, visitedNodes);
    }


    @Override
    public final void removeNodeAndEdges(T n) throws UnsupportedOperationException {
        throw new UnsupportedOperationException();
    }

    /**
     * A node with no entry, such as a sink, a root with no parents or a node not in the graph,
     * gets a fresh empty set, so counts are 0 instead of causing a null dereference.
     */
    private static <T> Iterable<T> neighborsOf(Map<T, ? extends Iterable<T>> edges, T node) {
        Iterable<T> neighbors = edges.get(node);
        if (neighbors == null) {
            neighbors = new HashSet<>();
        }
        return neighbors;
    }

    @Override
    public final Iterator<T> getPredNodes(T n) {
        return neighborsOf(predecessors, n).iterator();
    }

    @Override
    public final int getPredNodeCount(T n) {
        // Iterables.size walks the neighbour list, so the cost grows with the degree.
        return Iterables.size(neighborsOf(predecessors, n));
    }

    @Override
    public final Iterator<T> getSuccNodes(T n) {
        return neighborsOf(successors, n).iterator();
    }

    @Override
    public final int getSuccNodeCount(T N) {
        return Iterables.size(neighborsOf(successors, N));
    }

    @Override
    public final void addEdge(T src, T dst) throws UnsupportedOperationException {
        throw new UnsupportedOperationException();
    }

    @Override
    public final void removeEdge(T src, T dst) throws UnsupportedOperationException {
        throw new UnsupportedOperationException();
    }

    @Override
    public final void removeAllIncidentEdges(T node) throws UnsupportedOperationException {
        throw new UnsupportedOperationException();
    }

    @Override
    public final void removeIncomingEdges(T node) throws UnsupportedOperationException {
        throw new UnsupportedOperationException();
    }

    @Override
    public final void removeOutgoingEdges(T node) throws UnsupportedOperationException {
        throw new UnsupportedOperationException();
    }

    @Override
    public final boolean hasEdge(T src, T dst) {
        // Does a linear scan of src's successor list; it returns false when src has no outgoing
        // edges.
        return Iterables.contains(neighborsOf(successors, src), dst);
    }

    @Override
    public final Stream<T> stream() {
        // Streams only the visited nodes, which include the root and every node the walker
        // reached.
        return nodes.stream();
    }

    @Override
    public final int getNumberOfNodes() {
        return nodes.size();
    }

    @Override
    public final void addNode(T n) throws UnsupportedOperationException {
        throw new UnsupportedOperationException();
    }

    @Override
    public final void removeNode(T n) throws UnsupportedOperationException {
        throw new UnsupportedOperationException("");
    }

    @Override
    public final boolean containsNode(T n) {
        return nodes.contains(n);
    }
}
