package via;

import java.io.File;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The scripts a call graph build could not load, per thread, by the canonical path of the script that
 * required them.
 */
public final class CallGraphWarnings {
    /**
     * Concurrent, so threads may add their own entries at once; the inner maps are whatever
     * callers store.
     */
    public static final Map<String, Map<String, Set<File>>> warningsByThread = new ConcurrentHashMap<>();

    private CallGraphWarnings() {
    }
}
