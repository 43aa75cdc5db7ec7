/*
 * A DotFileEntryGetter offered as a ReflectionTraceBuilder. buildTraces stores the depth map and
 * then delegates to getVulnerableEntries with the application's file name. The reflection-edge
 * view and the trace-index view both return the same getEntries map.
 */
package via;

import java.io.File;
import java.util.Map;
import java.util.Set;

public final class SubclassScanner extends DotFileEntryGetter implements ReflectionTraceBuilder {
	public SubclassScanner(StringPredicates strings, AnalysisSettings settings) {
		super(strings, settings);
	}
	@Override
	public Set<String> getVulnerableEntries(String absolutePath, Set<String> roots, String method,
			DotGraphCache cache, DependencyGraph freshLookup) {
		return super.getVulnerableEntries(absolutePath, roots, method, cache, freshLookup);
	}

	/**
	 * The application entries reaching the targets in the dot graphs, those added by the reflection
	 * analysis included.
	 */
	@Override
	public Set<String> buildTraces(String appPath, Set<String> targets, String dotDir, DotGraphCache dotGraphCache,
			Map<String, Integer> depths) {
		this.depths = depths;
		// Only the last path segment of appPath is passed on, e.g. /x/app.jar becomes app.jar, and
		// each call gets a fresh DependencyGraph.
		return getVulnerableEntries(new File(appPath).getName(), targets, dotDir, dotGraphCache, new DependencyGraph());
	}

	@Override
	public Map<String, Set<String>> getReflectionEdges() {
		return getEntries();
	}

	@Override
	public Map<String, Set<String>> getTraceIndex() {
		return getEntries();
	}
}
