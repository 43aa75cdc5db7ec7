package via;

/**
 * Information about a class.
 */
public interface ClassInfo2 {
}
