/*
 * Turns a predicate into a filter that excludes names the predicate accepts and includes all
 * others, so isIncluded and isExcluded always disagree.
 */
package via;

import java.util.function.Predicate;

public final class PredicateFilter2 implements StringPredicates {

    private final Predicate<String> predicate;

    public PredicateFilter2(Predicate<String> predicate) {
        this.predicate = predicate;
    }

    @Override
    public final boolean isIncluded(String className) {
        return !predicate.test(className);
    }

    @Override
    public final boolean isExcluded(String className) {
        return predicate.test(className);
    }
}
