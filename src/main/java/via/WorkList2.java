/*
 * Priority queue of (expression, state) work items; toString lists the queue size and each queued
 * item's path and index.
 */
package via;

import java.util.PriorityQueue;

/**
 * A work list of statements and their states, ordered by {@link WorkItemComparator}.
 */
public final class WorkList2<V> {

    PriorityQueue<Pair3<Expression, ScopedValueStore<V>>> queue = new PriorityQueue<>(new WorkItemComparator());

    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("WorkList size:").append(queue.size());
        // Iteration follows the heap's internal order, not the comparator's sorted order.
        for (Pair3<Expression, ScopedValueStore<V>> entry : queue) {
            Expression stmt = entry.a;
            sb.append("\n\t").append(stmt.getPath()).append("\t").append(stmt.getIndex());
        }
        return sb.toString();
    }

}
