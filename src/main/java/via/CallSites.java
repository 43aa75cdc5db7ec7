/*
 * Maps each CallSite to the set of Method2 objects recorded for it.
 */
package via;

import com.google.common.collect.Sets;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public final class CallSites {
    public final Map<CallSite, Set<Method2>> callSitesByMethod = new HashMap<>();

    public final Set<Method2> allCallSites() {
        // Folds every value set with Guava's Sets.union, starting from an empty HashSet, so the
        // result is an unmodifiable view over the stored sets; an empty map returns that empty
        // HashSet.
        return callSitesByMethod.values().stream()
                .reduce(new HashSet<>(), Sets::union);
    }

    @Override
    public final String toString() {
        return "CallSites{" +
                "callsites=" + callSitesByMethod +
                '}';
    }
}
