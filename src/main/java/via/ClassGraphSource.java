/*
 * Builds a SubclassScanner from the given string predicates and settings, and hands it out as a
 * ReflectionTraceBuilder after installing a depth map.
 */
package via;

import io.github.classgraph.ScanResult;

import java.util.Map;

public final class ClassGraphSource extends DotGraphStub {
	private SubclassScanner scanner;
	
	public ClassGraphSource(ScanResult classGraph, StringPredicates strings, AnalysisSettings settings) {
		this.scanner = new SubclassScanner(strings, settings);
	}

	/**
	 * Overwrites the depths of the single shared scanner on every call and returns that same
	 * instance, so earlier callers see the newest map too.
	 */
	public ReflectionTraceBuilder setVariables(Map<String, Integer> depths) {
		this.scanner.depths = depths;
		return this.scanner;
	}
}
