/*
 * Supplies TransformerFactory with NonClassTypeVisitor instances; the AnalysisContext argument is
 * accepted but not passed to the visitor.
 */
package via;

import java.util.Set;

import org.lorlerix.analysis.ar.nodes.ARFile;

/**
 * Factory creating {@link NonClassTypeVisitor}s.
 */
public final class NonClassTransformerFactory extends TransformerFactory {

    @Override
    final TypeAnalysisVisitor createVisitor(Set<ARFile> files, InvocationFilter filter,  String target, AnalysisContext ctx) {
        return new NonClassTypeVisitor(files, filter, target);
    }
}
