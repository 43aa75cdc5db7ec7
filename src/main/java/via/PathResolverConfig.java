/*
 * Carries the root directory and file filter a PathResolver reads; either may be null.
 */
package via;

import java.nio.file.Path;
import java.util.function.Predicate;

public final class PathResolverConfig {

    Path root;
    Predicate<Path> filter;

    public PathResolverConfig(Path root, Predicate<Path> filter) {
        this.root = root;
        this.filter = filter;
    }
}
