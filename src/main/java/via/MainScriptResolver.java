package via;

import java.io.File;
import java.util.function.Function;

/**
 * Tells the main script of a package folder (package.json "main"), as the call graph builder loads a
 * package.
 */
public final class MainScriptResolver {
    /**
     * Until setResolver is called, no folder names a main script and resolve returns null.
     */
    private static Function<File, String> resolver = folder -> null;

    private MainScriptResolver() {
    }

    public static void setResolver(Function<File, String> resolver) {
        MainScriptResolver.resolver = resolver;
    }

    /**
     * The main script of the package folder, or null when it names none.
     */
    public static File resolve(File packageFolder) {
        String main = resolver.apply(packageFolder);
        // The main script path is taken relative to the package folder.
        return main == null ? null : new File(packageFolder, main);
    }
}
