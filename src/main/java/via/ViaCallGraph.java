/*
 * Directed call graph without parallel edges. It also keeps a two-way map between nodes and their
 * RouteTarget methods. For each caller/callee pair it stores the set of call sites linking them,
 * which the builder fills in directly.
 */
package via;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.function.Supplier;

import org.jgrapht.graph.DefaultDirectedGraph;
import org.slf4j.LoggerFactory;

public class ViaCallGraph extends DefaultDirectedGraph<CallGraphNode, CallEdge> {

  private static Supplier<CallEdge> edgeFactory = CallEdge::new;

  private static Supplier<CallGraphNode> vertexFactory = new VertexSupplier();

  Set<CallGraphNode> entryPoints;
  private Map<CallGraphNode, RouteTarget> vertexMethods =
    new HashMap<>();

  private Map<RouteTarget, CallGraphNode> methodVertices =
    new HashMap<>();


  Map<CallGraphNode, Map<CallGraphNode, Set<CallSiteRef>>> callSites =
    new HashMap<>( );

  static
  {
    LoggerFactory.getLogger(ViaCallGraph.class);
  }

  public ViaCallGraph(final Set<CallGraphNode> entryPoints )
  {
    // The false argument makes the graph unweighted.
    super( vertexFactory, edgeFactory, false );
    this.entryPoints = entryPoints;
  }


  /**
   * The maps change only when the vertex is new. A node equal to an existing one, meaning it has
   * the same method, leaves the existing mapping in place.
   */
  final void registerVertex(final CallGraphNode vertex, final RouteTarget taget){
    if (addVertex(vertex)) {
      vertexMethods.putIfAbsent(vertex, taget);
      methodVertices.put(taget, vertex);
    }
  }

  final CallGraphNode vertexFor(final RouteTarget migrationTarget){
    return methodVertices.get(migrationTarget);
  }


}
