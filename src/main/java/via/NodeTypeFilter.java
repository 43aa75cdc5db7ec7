/*
 * Accepts a holder when any of its types satisfies any of the matchers.
 */
package via;

import java.util.Collection;
import java.util.function.Predicate;

import org.lorlerix.analysis.ar.nodes.ARType;

/**
 * Predicate checks for types matching given element filter
 */
public final class NodeTypeFilter implements Predicate<TypeSetHolder> {
    private Collection<MatchCriteria> matchers;

    public NodeTypeFilter(Collection<MatchCriteria> matchers) {
        this.matchers = matchers;
    }

    private boolean matchesAny(ARType arType) {
        return matchers.stream().anyMatch(elementFilter -> elementFilter.matches(arType));
    }

    @Override
    public final boolean test(TypeSetHolder el) {
        // An empty types collection or an empty matcher list yields false.
        return el.types.stream().anyMatch(this::matchesAny);
    }

}
