/*
 * Lets the analysis ask, given the type-analysis state or without it, whether to follow an
 * invocation on a type or an import, and whether a type or import is allowed.
 */
package via;

import org.lorlerix.analysis.ar.nodes.ARInvocation;
import org.lorlerix.analysis.ar.nodes.ARType;
import org.lorlerix.analysis.ar.nodes.Import;
import org.lorlerix.analysis.types.analysis.TypeAnalysisState;

/**
 * Decides which invocations, imports and types the analysis follows.
 */
public interface InvocationFilter {
    boolean accepts(TypeAnalysisState state, ARType type, ARInvocation invocation);

    boolean acceptsImport(TypeAnalysisState state, Import imp);

    boolean isTypeAllowed(ARType type);

    boolean isImportAllowed(Import imp);
}
