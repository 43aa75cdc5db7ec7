package via;

/**
 * Finds the modules a script depends on.
 */
public interface DependencyFinder {
}
