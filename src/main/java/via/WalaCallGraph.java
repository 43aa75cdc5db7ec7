/*
 * Adapts a finished WALA call graph to the CallGraph interface. Every node it hands out is a fresh
 * WalaNode around a CGNode, and every vertex passed in is unwrapped back to its CGNode before WALA
 * is asked. Queries therefore read WALA's own nodes, numbers and edges directly. Methods that
 * would add, remove, clear or connect vertices throw UnsupportedOperationException.
 */
package via;

import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.stream.Collectors;

import com.google.common.collect.Iterators;
import com.ibm.wala.classLoader.CallSiteReference;
import com.ibm.wala.ipa.callgraph.CGNode;

/**
 * A call graph built by WALA. Once built it is not changed, so the methods that would change it
 * throw.
 */
public final class WalaCallGraph implements CallGraph {

    public final com.ibm.wala.ipa.callgraph.CallGraph graph;
    private final ClassRepository repository;

    public WalaCallGraph(com.ibm.wala.ipa.callgraph.CallGraph graph, ClassRepository repository) {
        this.graph = graph;
        this.repository = repository;
    }

    /**
     * A new wrapper is made on each call; WalaNode compares by its CGNode, so wrappers made at
     * different times still match in sets and maps.
     */
    private CallGraphNode3 wrap(CGNode node) {
        return new WalaNode(node, graph, repository);
    }

    private Iterator<CallGraphNode3> wrap(Iterator<CGNode> nodes) {
        return Iterators.transform(nodes, this::wrap);
    }

    /**
     * Anything that is not a WalaNode gives null; containsVertex and containsEdge turn that null
     * into false.
     */
    private static CGNode unwrap(Object vertex) {
        return vertex instanceof WalaNode ? ((WalaNode) vertex).node : null;
    }

    /**
     * The nodes of the entry point methods.
     */
    @Override
    public Collection<CallGraphNode3> getVertices() {
        // Entry point nodes only, so this collection can be smaller than getVertexCount(), which
        // counts every node that iterator() walks.
        return graph.getEntrypointNodes().stream().map(this::wrap).collect(Collectors.toList());
    }

    @Override
    public ClassRepository getClasspath() {
        return repository;
    }

    /**
     * Looks at every call site of the node, keeps those equal to edge once converted to
     * CallSiteRef, and adds each possible WALA target. The HashSet drops a target that is reached
     * from two sites, and a non-WalaNode element gives an empty set.
     */
    @Override
    public Set<CallGraphNode3> successorsVia(CallGraphNode3 element, CallSiteRef edge) {
        Set<CallGraphNode3> result = new HashSet<>();
        CGNode node = unwrap(element);
        if (node == null) return result;
        Iterator<CallSiteReference> sites = node.iterateCallSites();
        while (sites.hasNext()) {
            CallSiteReference site = sites.next();
            if (CallSiteRef.of(site).equals(edge)) {
                graph.getPossibleTargets(node, site).forEach(target -> result.add(wrap(target)));
            }
        }
        return result;
    }

    @Override
    public Iterator<CallSiteRef> edgesBetween(CallGraphNode3 v1, CallGraphNode3 v2) {
        return Iterators.transform(graph.getPossibleSites(unwrap(v1), unwrap(v2)), CallSiteRef::of);
    }

    /**
     * Sums each node's successor count; for example, if A reaches B and C and B reaches C, the
     * count is 2 + 1 = 3.
     */
    @Override
    public int getEdgeCount() {
        int count = 0;
        for (CGNode node : graph) {
            count += graph.getSuccNodeCount(node);
        }
        return count;
    }

    /**
     * Walks the nodes whose WALA numbers are in reference.set.
     */
    @Override
    public Iterator<CallGraphNode3> iteratorFrom(ResolutionResult2 reference) {
        return wrap(graph.iterateNodes(reference.set));
    }

    @Override
    public Iterator<CallGraphNode3> iterator() {
        return wrap(graph.iterator());
    }

    @Override
    public int getVertexCount() {
        return graph.getNumberOfNodes();
    }

    @Override
    public void removeVertex(Object vertex) {
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean containsVertex(Object vertex) {
        CGNode node = unwrap(vertex);
        return node != null && graph.containsNode(node);
    }

    @Override
    public void addVertex(Object vertex) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void addEdge(Object edge) {
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean containsEdge(Object a, Object b) {
        CGNode from = unwrap(a);
        CGNode to = unwrap(b);
        return from != null && to != null && graph.hasEdge(from, to);
    }

    @Override
    public void clearVertex(Object vertex) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void connect(Object a, Object b) {
        throw new UnsupportedOperationException();
    }

    /**
     * Predecessor count plus successor count.
     */
    @Override
    public int degreeOf(Object vertex) {
        return inDegreeOf(vertex) + getDegree(vertex);
    }

    @Override
    public Iterator successorsOf(Object vertex) {
        return wrap(graph.getSuccNodes(unwrap(vertex)));
    }

    @Override
    public int inDegreeOf(Object vertex) {
        return graph.getPredNodeCount(unwrap(vertex));
    }

    @Override
    public Iterator predecessorsOf(Object vertex) {
        return wrap(graph.getPredNodes(unwrap(vertex)));
    }

    /**
     * Looks the node up by its WALA number, the same id that WalaNode.getIndex returns.
     */
    @Override
    public Object getVertexAt(int idx) {
        return wrap(graph.getNode(idx));
    }

    @Override
    public int getDegree(Object vertex) {
        return graph.getSuccNodeCount(unwrap(vertex));
    }
}
