/*
 * Configurable front end for graph traversal: callers set onEdge and onVisit, and each traverse
 * call builds a GraphTraversal from the current settings. A changed callback therefore affects
 * only later traversals.
 */
package via;

import java.util.List;
import java.util.function.BiConsumer;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Predicate;

public final class GraphWalker<T> {
    private final boolean breadthFirst;
    private final Function<T, Iterable<T>> successors;
    public BiConsumer<T, T> onEdge;
    public Consumer<T> onVisit;
    private Predicate<T> stopAt;

    public GraphWalker(boolean breadthFirst, Function<T, Iterable<T>> successors) {
        this.breadthFirst = breadthFirst;
        this.successors = successors;

        onEdge = (t,t1) -> {};
        onVisit = (t) -> {};
        stopAt = (t) -> false;
    }

    public static <T> GraphWalker<T> of(Function<T, Iterable<T>> successors) {
        // Defaults to breadth-first order.
        return new GraphWalker<>(true, successors);
    }

    public final List<T> traverse(T entry) {
        return new GraphTraversal<>(breadthFirst, successors,
                onEdge, onVisit, stopAt).traverse(entry);
    }

    @Override
    public final Object clone() {
        // The copy shares the same callback and successor objects, but reassigning a callback on
        // one walker leaves the other unchanged.
        GraphWalker<T> copy = new GraphWalker<>(breadthFirst, successors);
        copy.stopAt = stopAt;
        copy.onVisit = onVisit;
        copy.onEdge = onEdge;
        return copy;
    }
}
