/*
 * Describes a call graph through two views: typed lookups over CallGraphNode3 and CallSiteRef, and
 * a generic graph API whose vertex and edge arguments are plain Object, so each implementation
 * decides which arguments those methods accept.
 */
package via;

import java.util.Collection;
import java.util.Iterator;
import java.util.Set;

/**
 * A call graph: its vertices are the entry nodes, iteration visits every node (WALA's CallGraph).
 */
public interface CallGraph extends Iterable<CallGraphNode3> {

    Collection<CallGraphNode3> getVertices();

    ClassRepository getClasspath();

    /**
     * Narrows the successors of element to those reached through the one call-site edge given, not
     * all of its callees.
     */
    Set<CallGraphNode3> successorsVia(CallGraphNode3 element, CallSiteRef edge);

    Iterator<CallSiteRef> edgesBetween(CallGraphNode3 v1, CallGraphNode3 v2);

    int getEdgeCount();

    Iterator<CallGraphNode3> iteratorFrom(ResolutionResult2 reference);

    int getVertexCount();

    void removeVertex(Object vertex);

    boolean containsVertex(Object vertex);

    void addVertex(Object vertex);

    void addEdge(Object edge);

    boolean containsEdge(Object a, Object b);

    void clearVertex(Object vertex);

    void connect(Object a, Object b);

    int degreeOf(Object vertex);

    Iterator successorsOf(Object vertex);

    int inDegreeOf(Object vertex);

    Iterator predecessorsOf(Object vertex);

    Object getVertexAt(int idx);

    int getDegree(Object vertex);
}
