/*
 * Parses a source file leniently, with error recovery and an error cap. Instances wrap another
 * CallResolver: an UNRESOLVED result becomes an UnresolvedRoute, and any other result becomes a
 * WrappedRoute around the original.
 */
package via;

import java.nio.file.Paths;
import java.util.List;
import java.util.stream.Collectors;

public final class WrappingSelector implements CallResolver {

	public static TranspileResult parseFile(String file) {
		// Defaults to at most 200 errors.
		return parseFile(file, 200);
	}

	public static TranspileResult parseFile(String path, int maxErrors) {
		String source = String.join(System.lineSeparator(), readSourceLines(path));
		EntryCollector collector = new EntryCollector();
		ParseConfig config;
		(config = new ParseConfig()).setListener(collector);
		config.lenient = true;
		config.recovery = true;
		config.setMaxErrors(maxErrors);
		return (new ParseRunner(config, config.options)).parse(source, path, 1);
	}

	private static List<String> readSourceLines(String path) {
		return (List) ViaUtils.readLines(Paths.get(path)).stream()
				.map(WrappingSelector::commentShebang).collect(Collectors.toList());
	}

	private static String commentShebang(String line) {
		// A shebang is commented out rather than dropped, so line numbers still match the file:
		// "#!/usr/bin/env node" becomes "//#!/usr/bin/env node".
		return line.startsWith("#!") ? "//" + line : line;
	}

	private final CallResolver delegate;

	public WrappingSelector(CallResolver baseSelector) {
		if (baseSelector == null) {
			throw new IllegalArgumentException("null baseSelector");
		} else {
			this.delegate = baseSelector;
		}
	}

	public final RouteResult resolve(CallGraphNode3 node, CallSiteRef callsite, RouteTarget target,
			RouteArgument[] args) {
		RouteResult resolved;
		if ((resolved = this.delegate.resolve(node, callsite, target, args)).equals(RouteResults.UNRESOLVED)) {
			return new UnresolvedRoute(node, callsite);
		} else {
			return new WrappedRoute(node, callsite, resolved);
		}
	}

	/**
	 * The two-argument form passes straight through without wrapping.
	 */
	public final ResolutionResult2 resolve(CallGraphNode3 node, CallSiteRef callsite) {
		return this.delegate.resolve(node, callsite);
	}
}
