package via;

import java.io.File;

/**
 * The application the JavaScript call graph is built for; the names of its nodes are relative to it.
 */
public final class AppRoot {
    /**
     * Public, static and mutable: all callers share one application at a time.
     */
    public static File path;

    private AppRoot() {
    }
}
