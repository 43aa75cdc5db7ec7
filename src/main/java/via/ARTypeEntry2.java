/*
 * Pairs a Method2 with a target ARTypeGraph and records the call sites that feed it.
 */
package via;

import java.util.HashSet;
import java.util.Set;

public final class ARTypeEntry2 {
    private Method2 type;
    private ARTypeGraph sink;
    public Set<CallSite> sources;

    public ARTypeEntry2(Method2 type, ARTypeGraph sink) {
        this.type = type;
        this.sink = sink;
        this.sources = new HashSet<>();
    }

    public final Method2 getType() {
        return type;
    }

    public final void addSource(CallSite source) {
        // The set drops duplicate call sites, but each call still copies the site's results into
        // the sink's node set, which also ignores duplicates.
        this.sources.add(source);
        source.getResults()
                .forEach(it -> this.sink.nodes.add(it));
    }

    @Override
    public final String toString() {
        return "ARTypeEntry{" +
                "type=" + type +
                '}';
    }
}
