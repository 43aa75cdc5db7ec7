package via;

/**
 * What a method's values are defined and used by.
 */
public interface CallTarget {
}
