/*
 * Mutable counters the solver updates once per processed work item, which it tests with the
 * termination predicate before each step.
 */
package via;

import java.util.HashSet;
import java.util.Objects;
import java.util.Set;

public final class ProgressState {
    public ProgressState() {
        reachedTypes = new HashSet<>();
    }

    final Set< Method2 > reachedTypes;
    int steps = 0;

    @Override
    public final boolean equals(final Object o ) {
        if (this == o) {
            return true;
        }
        if (o == null ||
                getClass() != o.getClass()) {
            return false;
        }
        final ProgressState progressState =
                ( ProgressState ) o;
        // Both fields take part, so two snapshots are equal only when step counts and reached
        // method sets match.
        return this.steps == progressState.steps &&
                Objects.equals(this.reachedTypes,
                        progressState.reachedTypes);
    }

    @Override
    public final int hashCode() {
        return Objects.hash(this.reachedTypes, this.steps);
    }

    @Override
    public final String toString() {
        return "ProgressState{" +
                "reachedTypes=" +
                this.reachedTypes +
                ", steps=" +
                this.steps +
                '}';
    }
}
