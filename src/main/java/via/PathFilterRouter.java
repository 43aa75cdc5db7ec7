package via;

import java.io.File;
import java.util.Set;

/**
 * Builds the filter that lets the precise analysis follow only the files of the rough paths.
 */
public final class PathFilterRouter {

    private PathFilterRouter() {
    }

    public static PredicateFilter pathFilter(Set<String> filePaths) {
        DefaultTargetMatcher matcher = new DefaultTargetMatcher();
        return new PredicateFilter(
                path -> path != null && filePaths.stream().anyMatch(f -> matcher.matchesFile(f, path)),
                type -> {
                    try {
                        return type.getFilepath();
                    } catch (RuntimeException e) {
                        return null;
                    }
                });
    }
}
