/*
 * Presents one WALA CGNode, together with the graph and class repository it came from, as a
 * CallGraphNode3. Each getter builds a fresh wrapper around the node's context, IR, def-use data
 * or method. Equality and hashing follow the CGNode alone, so the graph and repository never
 * affect whether two nodes match.
 */
package via;

import java.util.Iterator;

import com.google.common.collect.Iterators;
import com.ibm.wala.ipa.callgraph.CGNode;

/**
 * A node of a call graph built by WALA.
 */
public final class WalaNode implements CallGraphNode3 {

    public final CGNode node;
    private final com.ibm.wala.ipa.callgraph.CallGraph graph;
    private final ClassRepository repository;

    WalaNode(CGNode node, com.ibm.wala.ipa.callgraph.CallGraph graph, ClassRepository repository) {
        this.node = node;
        this.graph = graph;
        this.repository = repository;
    }

    /**
     * Wraps another node of the same graph and shares this node's graph and repository.
     */
    final WalaNode sibling(CGNode other) {
        return new WalaNode(other, graph, repository);
    }

    /**
     * A context that holds a CALLER entry gives a ContainerNode; any other context gives a plain
     * RouteResult.
     */
    @Override
    public RouteResult getContainer() {
        return node.getContext().get(com.ibm.wala.ipa.callgraph.ContextKey.CALLER) != null
                ? new ContainerNode(node.getContext()) : new RouteResult(node.getContext());
    }

    @Override
    public CodeBody getNode() {
        return new CodeBody(node);
    }

    @Override
    public RouteTarget getMethodRef() {
        return repository.wrap(node.getMethod());
    }

    @Override
    public RouteResult getRouteResult() {
        return new RouteResult(node.getContext());
    }

    /**
     * Whether the call site of source may call this node.
     */
    @Override
    public boolean isCallFrom(CallSiteRef edge, CallGraphNode3 source) {
        // Only WalaNode callers can match. The caller's sites are then checked one by one until a
        // site whose CallSiteRef equals edge has this node among its possible targets.
        if (!(source instanceof WalaNode)) return false;
        CGNode caller = ((WalaNode) source).node;
        return Iterators.any(caller.iterateCallSites(),
                site -> CallSiteRef.of(site).equals(edge) && graph.getPossibleTargets(caller, site).contains(node));
    }

    /**
     * Nodes whose context is the plain one (Everywhere) read their own bytecode; the others are
     * analysed in a context of their own.
     */
    @Override
    public RouteResult getKind() {
        // This is an identity check against WALA's single Everywhere instance, so any other
        // context object gives an ApplicationNodeKind.
        return node.getContext() == com.ibm.wala.ipa.callgraph.impl.Everywhere.EVERYWHERE
                ? new RouteResult(node.getContext()) : new ApplicationNodeKind(node.getContext());
    }

    @Override
    public IrMethod getIrMethod() {
        return new IrMethod(node.getIR());
    }

    @Override
    public RouteInfo getRouteInfo() {
        return new RouteInfo(node.getDU());
    }

    @Override
    public Iterator<CallSiteRef> getCallSiteIterator() {
        return Iterators.transform(node.iterateCallSites(), CallSiteRef::of);
    }

    @Override
    public ClassRepository getClassHierarchy() {
        return repository;
    }

    @Override
    public int getIndex() {
        return node.getGraphNodeId();
    }

    /**
     * Writes the id into the shared CGNode, so every WalaNode wrapping that same CGNode sees the
     * change.
     */
    @Override
    public void setIndex(int index) {
        node.setGraphNodeId(index);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof WalaNode && node.equals(((WalaNode) o).node);
    }

    @Override
    public int hashCode() {
        return node.hashCode();
    }

    @Override
    public String toString() {
        return node.toString();
    }
}
