package via;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * The names the rough graph holds, per artifact (a dependency jar or the application).
 */
public class StringSetIndex {
    public final Map<ArtifactKey, Set<String>> valuesByKey;

    public StringSetIndex(Map<ArtifactKey, Set<String>> valuesByKey) {
        this.valuesByKey = valuesByKey;
    }

    /**
     * A new set on each call, so a name found in several artifacts appears once.
     */
    public Set<String> allValues() {
        Set<String> values = new HashSet<>();
        valuesByKey.values().forEach(values::addAll);
        return values;
    }
}
