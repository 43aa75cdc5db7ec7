/*
 * Supplies call graph edges for a node straight from the SSA form of its method, fetched from the
 * program input's cache in the context-free Everywhere context. It admits every node and filters
 * out no edge.
 */
package via;

import java.util.Collections;
import java.util.Iterator;

import com.google.common.collect.Iterators;
import com.ibm.wala.ipa.callgraph.impl.Everywhere;
import com.ibm.wala.ssa.IR;

/**
 * Reads the allocation and call sites from the SSA form of the node's method.
 */
public final class DefaultCallGraphSource implements ProgramCallGraphSource {

    private final ProgramInput input;

    public DefaultCallGraphSource(ProgramInput input) {
        this.input = input;
    }

    private IR irOf(CallGraphNode3 node) {
        // The same IR is used whatever context the node had, so all nodes of one method see the
        // same sites.
        return input.cache.getIR(node.getMethodRef().method, Everywhere.EVERYWHERE);
    }

    @Override
    public Iterator<CallGraphEdge> successors(CallGraphNode3 node) {
        IR ir = irOf(node);
        // A method without IR yields an empty iterator rather than a null dereference.
        return ir == null ? Collections.emptyIterator() : Iterators.transform(ir.iterateNewSites(), CallGraphEdge::new);
    }

    @Override
    public Iterator<CallSiteRef> predecessors(CallGraphNode3 node) {
        IR ir = irOf(node);
        return ir == null ? Collections.emptyIterator() : Iterators.transform(ir.iterateCallSites(), CallSiteRef::of);
    }

    @Override
    public boolean includesNode(CallGraphNode3 node) {
        return true;
    }

    @Override
    public boolean filterEdge(CallGraphNode3 caller, SourceNode sourceNode) {
        return false;
    }
}
