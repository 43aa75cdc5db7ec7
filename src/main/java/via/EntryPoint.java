package via;

/**
 * A method a call graph starts from.
 */
public interface EntryPoint {
}
