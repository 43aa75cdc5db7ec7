/*
 * Keeps a JGraphT directed graph of call graph nodes, a separate list of entry nodes and a map
 * from each edge to a call line. Callers add entries with addEntry and calls with addCall, which
 * records the line only when an edge is first made; connect adds a call with line -1. getVertices
 * lists only the entries, while iteration, counts and indexed access cover every vertex. Several
 * interface methods return empty results, null or throw rather than answer.
 */
package via;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jgrapht.Graphs;
import org.jgrapht.graph.DefaultDirectedGraph;
import org.jgrapht.graph.DefaultEdge;

/**
 * The call graph of a JavaScript application (ProjectLoader): its vertices are the entry nodes; each
 * edge has the line of the first call it stands for.
 */
public final class JsCallGraph implements CallGraph {
    /**
     * JGraphT's DefaultDirectedGraph keeps at most one edge per ordered pair of nodes, which is
     * what lets addCall tie a single line to each caller and callee pair.
     */
    private final DefaultDirectedGraph<CallGraphNode3, DefaultEdge> graph = new DefaultDirectedGraph<>(DefaultEdge.class);
    /**
     * Kept in the order nodes were first added; the contains check stops a node from being listed
     * twice.
     */
    private final List<CallGraphNode3> entries = new ArrayList<>();
    /**
     * Filled only by addCall, so every edge of the graph has an entry here.
     */
    private final Map<DefaultEdge, Integer> callLines = new HashMap<>();

    void addEntry(CallGraphNode3 node) {
        addVertex(node);
        if (!entries.contains(node)) {
            entries.add(node);
        }
    }

    /**
     * Adds the call, on the line of the caller's source; returns whether the callee is new.
     */
    boolean addCall(CallGraphNode3 caller, CallGraphNode3 callee, int line) {
        // The caller is not added here; JGraphT's addEdge throws if it is not already a vertex.
        boolean added = graph.addVertex(callee);
        // A repeated call keeps the first line: addCall(a, b, 10) then addCall(a, b, 20) leaves
        // lineOfCall(a, b) at 10.
        if (!graph.containsEdge(caller, callee)) {
            callLines.put(graph.addEdge(caller, callee), line);
        }
        return added;
    }

    /**
     * The line of the caller's first call of the callee; -1 when it does not call it.
     */
    public int lineOfCall(CallGraphNode3 caller, CallGraphNode3 callee) {
        DefaultEdge edge = graph.getEdge(caller, callee);
        // The line is unboxed from the map, which holds an entry for every edge.
        return edge == null ? -1 : callLines.get(edge);
    }

    @Override
    public Collection<CallGraphNode3> getVertices() {
        // A read-only view of the entry list, not a copy, so later entries show through it.
        return Collections.unmodifiableList(entries);
    }

    @Override
    public ClassRepository getClasspath() {
        return null;
    }

    @Override
    public Set<CallGraphNode3> successorsVia(CallGraphNode3 element, CallSiteRef edge) {
        return Collections.emptySet();
    }

    @Override
    public Iterator<CallSiteRef> edgesBetween(CallGraphNode3 v1, CallGraphNode3 v2) {
        return Collections.emptyIterator();
    }

    @Override
    public int getEdgeCount() {
        return graph.edgeSet().size();
    }

    @Override
    public Iterator<CallGraphNode3> iteratorFrom(ResolutionResult2 reference) {
        throw new UnsupportedOperationException();
    }

    @Override
    public Iterator<CallGraphNode3> iterator() {
        // Covers every vertex, callees included, not just the entries returned by getVertices.
        return graph.vertexSet().iterator();
    }

    @Override
    public int getVertexCount() {
        return graph.vertexSet().size();
    }

    @Override
    public void removeVertex(Object vertex) {
        graph.removeVertex((CallGraphNode3) vertex);
        // Removing from the list too keeps getVertices from naming a node the graph no longer
        // holds.
        entries.remove(vertex);
    }

    @Override
    public boolean containsVertex(Object vertex) {
        return vertex instanceof CallGraphNode3 && graph.containsVertex((CallGraphNode3) vertex);
    }

    @Override
    public void addVertex(Object vertex) {
        graph.addVertex((CallGraphNode3) vertex);
    }

    @Override
    public void addEdge(Object edge) {
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean containsEdge(Object a, Object b) {
        // The vertex checks come first so a non-node argument gives false rather than a failed
        // cast.
        return containsVertex(a) && containsVertex(b) && graph.containsEdge((CallGraphNode3) a, (CallGraphNode3) b);
    }

    @Override
    public void clearVertex(Object vertex) {
        // The edge set is copied first because removing edges from the live set being iterated
        // would fail.
        graph.removeAllEdges(new ArrayList<>(graph.edgesOf((CallGraphNode3) vertex)));
    }

    @Override
    public void connect(Object a, Object b) {
        addCall((CallGraphNode3) a, (CallGraphNode3) b, -1);
    }

    @Override
    public int degreeOf(Object vertex) {
        // For a directed graph, JGraphT counts both incoming and outgoing edges here.
        return graph.degreeOf((CallGraphNode3) vertex);
    }

    @Override
    public Iterator successorsOf(Object vertex) {
        // The successor list is built on each call, so later changes to the graph do not reach an
        // iterator already handed out.
        return Graphs.successorListOf(graph, (CallGraphNode3) vertex).iterator();
    }

    @Override
    public int inDegreeOf(Object vertex) {
        return graph.inDegreeOf((CallGraphNode3) vertex);
    }

    @Override
    public Iterator predecessorsOf(Object vertex) {
        return Graphs.predecessorListOf(graph, (CallGraphNode3) vertex).iterator();
    }

    @Override
    public Object getVertexAt(int idx) {
        // Copies the whole vertex set into a list on each call, taking linear time; indexes follow
        // the set's iteration order.
        return new ArrayList<>(graph.vertexSet()).get(idx);
    }

    @Override
    public int getDegree(Object vertex) {
        // Unlike degreeOf, this counts only outgoing edges, that is, the distinct callees.
        return graph.outDegreeOf((CallGraphNode3) vertex);
    }
}
