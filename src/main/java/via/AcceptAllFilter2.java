/*
 * Rejects every class name: isIncluded always returns false and isExcluded always returns true,
 * whatever the input.
 */
package via;

public final class AcceptAllFilter2 implements StringPredicates {

    @Override
    public final boolean isIncluded(String className) {
        return false;
    }

    @Override
    public final boolean isExcluded(String className) {
        return true;
    }
}
