package via;

import java.nio.file.Path;
import java.util.Map;

/**
 * Turns the application path into the path of the application classes to analyze, given the
 * dependency jars (path to SHA-1).
 */
public interface AppPathFilter {

    /**
     * Gets only the dependencies; the application path comes from the implementation itself.
     */
    Path filter(Map<Path, String> dependencies);
}
