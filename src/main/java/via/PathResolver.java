package via;

import java.nio.file.Path;
import java.util.function.Predicate;

/**
 * Resolves a module request string to a path file, eg in calling require('./dir').
 */
public abstract class PathResolver {

    protected final Path root;
    protected final Predicate<Path> filter;

    public PathResolver(PathResolverConfig config) {
        // A null root stays null; otherwise it is made absolute so later resolution does not
        // depend on the working directory.
        this.root = config.root == null ? config.root : config.root.toAbsolutePath();
        Predicate<Path> filter = config.filter;
        // A missing filter accepts every path.
        this.filter = filter == null ? (Predicate<Path>) path -> true : filter;
    }

    /**
     * The absolute path of a tool directory given relative to the working directory.
     */
    public static String resolve(String relativePath) {
        return java.nio.file.Paths.get(relativePath).toAbsolutePath().toString();
    }

    /**
     * Resolves a {@code request} from a given {@code source}.
     */
    public abstract Path resolve(String request, Path source);

    public final Path getRoot() {
        return root;
    }
}
