/*
 * Collects every vertex a depth-first walk reaches from the given start vertices, following edge
 * direction; the start vertices themselves are included in the result.
 */
package via;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import org.jgrapht.graph.DefaultDirectedGraph;
import org.jgrapht.graph.DefaultEdge;
import org.jgrapht.traverse.DepthFirstIterator;
import org.jgrapht.traverse.GraphIterator;

public final class GraphReachability {
    public static <T> Set<T> reachableFrom(DefaultDirectedGraph<T, DefaultEdge> graph, Collection<T> vertexSet) {
        Set<T> result = new HashSet<>();
        GraphIterator<T, DefaultEdge> it = new DepthFirstIterator<>(graph, vertexSet);
        while (it.hasNext()) {
            result.add(it.next());
        }
        return result;
    }
}
