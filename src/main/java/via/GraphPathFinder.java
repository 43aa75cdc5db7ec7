/*
 * Depth-first path search over any node type, with neighbours from a NeighbourProvider. findPath
 * pops nodes from a stack and records each pushed node's predecessor. On the first node that
 * matches the target (nodeMatcher, or equals when unset) and whose path passes pathConstraint, it
 * walks predecessors back to the start and passes the node list to pathWrapper. The path is the
 * first found in stack order, not necessarily the shortest; null means none.
 */
package via;

import com.google.common.collect.Lists;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Stack;
import java.util.function.BiPredicate;
import java.util.function.Function;
import java.util.stream.Collectors;

public final class GraphPathFinder<T> {

    private NeighbourProvider<T> neighbourProvider;
    public BiPredicate<T, T> nodeMatcher;
    public TriPredicate<T, T, T> pathConstraint;
    /**
     * By default each node is wrapped in its own PairHolder.
     */
    public Function<List<T>, List<PairHolder<T>>> pathWrapper = ts -> ts.stream().map(PairHolder::new).collect(Collectors.toList());

    public GraphPathFinder(NeighbourProvider<T> dependencies) {
        this.neighbourProvider = dependencies;
    }

    public final List<PairHolder<T>> findPath(T start, T end) {
        Map<T, T> predecessorMap = new HashMap<>();
        Stack<T> stack = new Stack<>();
        Set<T> visited = new HashSet<>();

        stack.add(start);
        while (!stack.isEmpty()) {
            T current = stack.pop();
            boolean found = nodeMatcher != null ? nodeMatcher.test(current, end) : current.equals(end);
            // The constraint is checked on the path to current, the node that matched.
            if (found && isValidPath(start, current, predecessorMap)) {
                return reconstructPath(start, current, predecessorMap);
            }
            Set<T> neighbours = getNeighbours(current);
            Set<T> filtered = neighbours.stream().filter(node -> !visited.contains(node) && !current.equals(node)).collect(Collectors.toSet());
            // A node still on the stack can be pushed again by a later node, overwriting its
            // predecessor; reconstruction follows the latest one.
            filtered.forEach(node -> predecessorMap.put(node, current));
            stack.addAll(filtered);
            visited.add(current);
        }
        return null;
    }

    private Set<T> getNeighbours(T current) {
        Set<T> neighbours = neighbourProvider.getNeighbours(current);
        return neighbours == null ? Collections.emptySet() : neighbours;
    }

    /**
     * Walks back from end, testing each triple (predecessor, node, successor) and accepting on the
     * first pass. For S, A, B, E it tests (A, B, E) then (S, A, B); a path under three nodes is
     * never tested, so it fails whenever a constraint is set.
     */
    private boolean isValidPath(T start, T end, Map<T, T> predecessorsMap) {
        T caller0 = null;
        T caller1 = end;
        if (pathConstraint != null) {
            while (!start.equals(caller1)) {
                T previous = caller0;
                caller0 = caller1;
                caller1 = predecessorsMap.get(caller1);
                if (caller0 != null && previous != null) {
                    if (pathConstraint.test(caller1, caller0, previous)) {
                        return true;
                    }
                }
            }
            return false;
        }
        return true;
    }

    /**
     * Follows predecessors from end to start, prepending each, so the list runs start to end; a
     * lone start gives one element.
     */
    private List<PairHolder<T>> reconstructPath(T start, T end, Map<T, T> predecessorsMap) {
        List<T> path = Lists.newArrayList(end);
        while (!start.equals(end)) {
            end = predecessorsMap.get(end);
            path.add(0, end);
        }
        return pathWrapper.apply(path);
    }

}
