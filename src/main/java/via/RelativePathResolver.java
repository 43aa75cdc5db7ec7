package via;

/**
 * Turns the path of a file outside the project into the path reported for it.
 */
public interface RelativePathResolver {
    /**
     * Called only for paths outside the project; the result is the path reported.
     */
    String toRelativePath(String path);
}
