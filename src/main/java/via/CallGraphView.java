/*
 * Adapts two ViaCallGraphs to the CallGraph interface. vertexGraph supplies only getVertices, as
 * its entry points. edgeGraph answers iteration, successors, edge counts and the call sites
 * between two nodes.
 */
package via;

import com.google.common.collect.Sets;

import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.jgrapht.Graphs;

public final class CallGraphView implements CallGraph {

  private ViaCallGraph edgeGraph;
  private ViaCallGraph vertexGraph;

  public CallGraphView(final ViaCallGraph vertexGraph, final ViaCallGraph edgeGraph)
  {

    this.vertexGraph = vertexGraph;
    this.edgeGraph = edgeGraph;
  }

  @Override public final Collection<CallGraphNode3> getVertices()
  {
    // Returns a new set holding only the entry points, not every vertex in the graph.
    return Sets.newHashSet( vertexGraph.entryPoints );
 }

  @Override public final ClassRepository getClasspath()
  {
    throw new UnsupportedOperationException();
  }

  /**
   * Takes element's successors in edgeGraph and keeps those whose recorded call sites from element
   * include this edge. With no call-site map for element, the result is empty. The builder records
   * a call-site set whenever it adds an edge, so each successor has a set to check.
   */
  @Override public final Set<CallGraphNode3> successorsVia( final CallGraphNode3 element,
                                                          final CallSiteRef edge )
  {
    Stream<CallGraphNode> successors = Graphs.successorListOf( this.edgeGraph, (CallGraphNode)element ).stream();
    return
      successors.filter(
        it ->  {
          ViaCallGraph graph = edgeGraph;
          Map callSitesByTarget;
          return      ((callSitesByTarget  = ( Map ) graph.callSites.get( element )) == null
            ? false
            : ((Set)callSitesByTarget.get( it )).contains( edge ) );
        } ).collect(Collectors.toSet());

  }

  @Override public final Iterator<CallSiteRef> edgesBetween( final CallGraphNode3 v1,
                                                          final CallGraphNode3 v2 )
  {
    // A missing caller or callee gives an empty iterator.
    return edgeGraph.callSites.getOrDefault( v1, Collections.emptyMap() ).getOrDefault( v2, Collections.emptySet() ).iterator();
  }

  @Override public final int getEdgeCount()
  {
    // Counts one edge per distinct caller/callee pair, not one per call site.
    return edgeGraph.edgeSet().size();
  }

  @Override public final Iterator<CallGraphNode3> iteratorFrom( final ResolutionResult2 reference )
  {
    return null;
  }

  /**
   * Iterates over every vertex of edgeGraph.
   */
  @Override public final Iterator<CallGraphNode3> iterator()
  { return toIterator(edgeGraph.vertexSet());  }

  private static Iterator<CallGraphNode3> toIterator( Collection<CallGraphNode> col )
  {
    // The cast is applied lazily as the iterator advances.
    return  (col.stream().map( it -> (CallGraphNode3) it ).iterator() );
  }

  @Override public final int getVertexCount()
  {
    return 0;
  }

  @Override public final void removeVertex( final Object vertex )
  {

  }

  @Override public final boolean containsVertex( final Object vertex )
  {
    return false;
  }

  @Override public final void addVertex( final Object vertex )
  {

  }

  @Override public final void addEdge( final Object edge )
  {

  }

  @Override public final boolean containsEdge( final Object a, final Object b )
  {
    return false;
  }

  @Override public final void clearVertex( final Object vertex )
  {

  }

  @Override public final void connect( final Object a, final Object b )
  {
    throw new UnsupportedOperationException();
  }

  @Override public final int degreeOf( final Object vertex )
  {
    return 0;
  }

  @Override public final Iterator successorsOf( final Object vertex )
  {
    CallGraphNode node;
    // Any other CallGraphNode3 is mapped to this graph's vertex through its method, using
    // vertexFor.
    if ( vertex instanceof CallGraphNode ) {
      node = (CallGraphNode)vertex;
    } else {
      node = this.edgeGraph.vertexFor( ( (CallGraphNode3) vertex ).getMethodRef());
    }

    List<CallGraphNode> absinCallers = Graphs.successorListOf( this.edgeGraph, node ) ;
    return  toIterator( absinCallers );
  }

  @Override public final int inDegreeOf( final Object vertex )
  {
    return 0;
  }

  @Override public final Iterator predecessorsOf( final Object vertex )
  {
    return null;
  }

  @Override public final Object getVertexAt( final int idx )
  {
    return null;
  }

  @Override public final int getDegree( final Object vertex )
  {
    return 0;
  }
}
