package via;

import java.util.ArrayList;
import java.util.Deque;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.function.BiConsumer;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Predicate;

final class GraphTraversal<T> {
	private final boolean breadthFirst;
	private final Function<T, Iterable<T>> successors;
	private final BiConsumer<T, T> onEdge;
	private final Consumer<T> onVisit;
	private final Predicate<T> stopAt;

	GraphTraversal(boolean breadthFirst, Function<T, Iterable<T>> successors,
               BiConsumer<T, T> onEdge, Consumer<T> onVisit, Predicate<T> stopAt) {
		this.breadthFirst = breadthFirst;
		this.successors = successors;
		this.onEdge = onEdge;
		this.onVisit = onVisit;
		this.stopAt = stopAt;
	}

	/**
	 * Traverse a graph starting from an entry point.
	 * @param entry root node of the traversal
	 * @return the list of nodes in the order they were visited
	 */
	public final List<T> traverse(T entry) {
		// Each node is queued at most once, because the added set is checked before queueing; this
		// also stops cycles from looping forever.
		List<T> traversal = new ArrayList<>();
		Deque<T> queue = new LinkedList<>();
		queue.add(entry);

		// used to keep track of all nodes added to the queue
		Set<T> added = new HashSet<>();
		added.add(entry);

		while (!queue.isEmpty()) {
			// pick next from queue
			T current = pollNext(queue);

			// mark as visited
			traversal.add(current);
			onVisit.accept(current);

			// A stop node is still recorded and visited, but its successors and edges are skipped.
			if (stopAt.test(current))
				continue;

			for(T n : successors.apply(current)) {
				// onEdge fires for every edge, including edges to nodes already queued.
				onEdge.accept(current, n);

				if (!added.contains(n)) {
					queue.add(n);
					added.add(n);
				}
			}
		}
		return traversal;
	}

	/**
	 * Takes the next element from the front (breadth first) or the back of the deque
	 * @param queue current queue containing unexplored nodes
	 * @return the next element
	 */
	private T pollNext(Deque<T> queue) {
		// Taking from the front gives FIFO (breadth-first) order; taking from the back gives LIFO
		// (depth-first-like) order.
		return breadthFirst ? queue.pollFirst() : queue.pollLast();
	}
}
