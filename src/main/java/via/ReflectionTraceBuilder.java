package via;

import java.util.Map;
import java.util.Set;

/**
 * An entry provider that also builds traces through reflection: the entries reaching the targets
 * through classes loaded by reflection, the reflection edges it found, and the callees of each entry.
 */
public interface ReflectionTraceBuilder extends EntryProvider {

    Set<String> buildTraces(String appPath, Set<String> targets, String dotDir, DotGraphCache dotGraphCache,
                            Map<String, Integer> depths);

    /**
     * The reflection edges found while building traces.
     */
    Map<String, Set<String>> getReflectionEdges();

    /**
     * The callees of each entry, keyed by the entry.
     */
    Map<String, Set<String>> getTraceIndex();
}
