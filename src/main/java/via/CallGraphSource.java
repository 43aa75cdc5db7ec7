package via;

import java.util.Iterator;

/**
 * Tells, per call graph node, which objects its method allocates and which calls it makes.
 */
public interface CallGraphSource {

    /**
     * Despite the name, these are allocation sites, not callee nodes.
     */
    Iterator<CallGraphEdge> successors(CallGraphNode3 node);

    Iterator<CallSiteRef> predecessors(CallGraphNode3 node);

    boolean includesNode(CallGraphNode3 node);

    boolean filterEdge(CallGraphNode3 caller, SourceNode sourceNode);
}
