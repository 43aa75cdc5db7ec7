package via;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.function.Predicate;

/**
 * Depth-first search of a call graph from a node for a node the filter accepts (WALA's
 * DFSPathFinder).
 */
public final class PathCollector<T> {
    private final CallGraph graph;
    private final T start;
    private final Predicate<T> filter;

    public PathCollector(CallGraph graph, T start, Predicate<T> filter) {
        this.graph = graph;
        this.start = start;
        this.filter = filter;
    }

    /**
     * The first path found, from the start node to the accepted node; null when there is none.
     */
    public List<T> collect() {
        List<T> path = new ArrayList<>();
        // The result is a new list; null means no accepted node is reachable from the start.
        return collect(start, path, new HashSet<>()) ? path : null;
    }

    @SuppressWarnings("unchecked")
    private boolean collect(T node, List<T> path, Set<T> visited) {
        // Visited nodes stay marked after backtracking, so each node is explored at most once per
        // collect.
        if (!visited.add(node)) {
            return false;
        }
        path.add(node);
        // The start node itself may be accepted, which gives a path of one node.
        if (filter.test(node)) {
            return true;
        }
        for (Iterator<?> successors = graph.successorsOf(node); successors.hasNext(); ) {
            if (collect((T) successors.next(), path, visited)) {
                return true;
            }
        }
        // Backtracking drops this node, so the path only ever holds the current branch.
        path.remove(path.size() - 1);
        return false;
    }
}
