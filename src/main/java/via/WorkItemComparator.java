package via;

import java.util.Comparator;

/**
 * Orders statements in the same scope with equal states by their position
 * in that scope, and all other statements by their index.
 */
final class WorkItemComparator<V> implements Comparator {
    WorkItemComparator() {
    }

    @Override
    public final int compare(Object obj1, Object obj2) {
        Pair3<Expression, ScopedValueStore<V>> item1 = (Pair3) obj1, item2 = (Pair3) obj2;
        Expression stmt1 = item1.a, stmt2 = item2.a;
        ScopedValueStore state1 = item1.b, state2 = item2.b;
        // Position order applies only to items in one scope with equal states; otherwise, or when
        // neither precedes the other, order falls back to index.
        if (stmt1.getScope() == stmt2.getScope() &&  state1.equals(state2)) {
            Method2 scope = stmt1.getScope();
            if (scope.precedes(stmt1, stmt2))
                return -1;
            if (scope.precedes(stmt2, stmt1))
                return 1;
        }

        return Integer.compare(item1.a.getIndex(), item2.a.getIndex());
    }
}
