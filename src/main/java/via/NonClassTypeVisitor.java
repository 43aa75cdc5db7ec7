/*
 * A TypeAnalysisVisitor whose acceptsType rejects ARClass nodes, so identifier resolution searches
 * direct subtypes only in enclosing scopes that are not classes.
 */
package via;

import java.util.Set;

import org.lorlerix.analysis.ar.nodes.ARClass;
import org.lorlerix.analysis.ar.nodes.ARFile;
import org.lorlerix.analysis.ar.nodes.ARType;

public final class NonClassTypeVisitor extends TypeAnalysisVisitor {

    public NonClassTypeVisitor(Set<ARFile> files, InvocationFilter filter, String targetName) {
        super(files, filter, targetName);
    }

    @Override
    final boolean acceptsType(ARType c) {
        return !(c instanceof ARClass);
    }
}
