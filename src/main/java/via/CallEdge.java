/*
 * Data-free edge type that links two call-graph nodes.
 */
package via;

import org.jgrapht.graph.DefaultEdge;

public final class CallEdge
  extends DefaultEdge
{}
