/*
 * An InvocationFilter that lets everything through: each of its four checks ignores the analysis
 * state, type, invocation or import it is given and returns true, so using it turns off filtering
 * of invocations, imports and types.
 */
package via;

import org.lorlerix.analysis.ar.nodes.ARInvocation;
import org.lorlerix.analysis.ar.nodes.ARType;
import org.lorlerix.analysis.ar.nodes.Import;
import org.lorlerix.analysis.types.analysis.TypeAnalysisState;

public final class AcceptAllFilter implements InvocationFilter {

    public AcceptAllFilter() {

    }

    @Override
    public final boolean accepts(TypeAnalysisState state, ARType type, ARInvocation invocation) {

        return true;
    }

    @Override
    public final boolean acceptsImport(TypeAnalysisState state, Import imp) {

        return true;
    }

    @Override
    public final boolean isTypeAllowed(ARType type) {

        return true;
    }

    @Override
    public final boolean isImportAllowed(Import imp) {

        return true;
    }
}
