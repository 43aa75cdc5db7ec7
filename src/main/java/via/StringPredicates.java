/*
 * Declares separate inclusion and exclusion tests on a string.
 */
package via;

public interface StringPredicates {

  boolean isIncluded(final String string);

  boolean isExcluded(final String string);
}
