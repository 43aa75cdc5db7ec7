package via;

import java.nio.file.Path;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The scripts the call graph builds have parsed, by canonical path; a script that can't be parsed
 * maps to null.
 */
public final class ResolverCache {
    /**
     * Static and concurrent, so every ProjectLoader and every thread share it for the life of the
     * process.
     */
    public static final Map<Path, JsRefinementStrategy.Script> entries = new ConcurrentHashMap<>();

    private ResolverCache() {
    }
}
