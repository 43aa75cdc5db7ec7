package via;

import java.util.Set;

/**
 * Overrides getVulnerableEntries only to pass the call to the parent.
 */
public final class SubclassScanner extends DotFileEntryGetter {
	public SubclassScanner(StringPredicates strings, AnalysisSettings settings) {
		super(strings, settings);
	}
	@Override
	public Set<String> getVulnerableEntries(String absolutePath, Set<String> roots, String method,
			DotGraphCache cache, DependencyGraph freshLookup) {
		return super.getVulnerableEntries(absolutePath, roots, method, cache, freshLookup);
	}
}
