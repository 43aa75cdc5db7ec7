/*
 * Filters by file path using a string predicate. Types become paths through the supplied function,
 * and imports use their imported file path. The isAllowed checks test only that direct path. The
 * accepts checks also pass when any type flowing into the invocation's input ports leads, through
 * the state's mappings, to a type whose path matches.
 */
package via;

import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.function.Function;
import java.util.function.Predicate;

import org.lorlerix.analysis.ar.nodes.ARFile;
import org.lorlerix.analysis.ar.nodes.ARInvocation;
import org.lorlerix.analysis.ar.nodes.ARType;
import org.lorlerix.analysis.ar.nodes.Import;
import org.lorlerix.analysis.ar.nodes.LazyARFile;
import org.lorlerix.analysis.types.analysis.TypeAnalysisState;

public final class PredicateFilter implements InvocationFilter {

    private final Predicate<String> predicate;
    private Function<ARType, String> typeToPath;

    public PredicateFilter(Predicate<String> predicate, Function<ARType, String> typeToPath) {

        this.predicate = predicate;
        this.typeToPath = typeToPath;
    }

    /**
     * Depth-first search. It collects the state's mappings for type and for each parent, up to and
     * including the first LazyARFile, then recurses into each mapped type. processed is shared
     * across the whole search, so a type reached twice or through a cycle is expanded once, and
     * the search stops at the first match. For an ARFile the path comes from getFilepath, not
     * typeToPath.
     */
    private boolean reachesMatch(TypeAnalysisState state, ARType type, HashSet<ARType> processed, Predicate<String> predicate) {

        if(type instanceof ARFile?predicate.test(type.getFilepath()):predicate.test((String)this.typeToPath.apply(type))) {
            return true;
        } else {
            Set mappings = new HashSet();
            ARType aux = type;

            while(aux != null) {
                mappings.addAll(state.getMappings(aux));
                if(aux instanceof LazyARFile) {
                    break;
                }
                aux = aux.getParent();
            }
            Iterator mappingIt = mappings.iterator();
            Iterator mappedTypeIt;
            while(mappingIt.hasNext()) {
                TypedName item = (TypedName)mappingIt.next();
                mappedTypeIt = item.getTypes().iterator();
                while(mappedTypeIt.hasNext()) {
                    ARType mappedType = (ARType)mappedTypeIt.next();
                    if(!processed.contains(mappedType)) {
                        processed.add(mappedType);
                        if(this.reachesMatch(state, mappedType, processed, predicate)) {
                            return true;
                        }
                    }
                }
            }
            return false;
        }
    }

    @Override
    public final boolean accepts(TypeAnalysisState state, ARType type, ARInvocation invocation) {

        if(!this.predicate.test((String)this.typeToPath.apply(type)) && !this.reachesInvocationInputs(state, invocation, this.predicate)) {
            return false;
        } else {
            return true;
        }
    }

    @Override
    public final boolean acceptsImport(TypeAnalysisState state, Import imp) {

        if(!this.predicate.test(imp.getImportedFilepath()) && !this.reachesInvocationInputs(state, imp, this.predicate)) {
            return false;
        } else {
            return true;
        }
    }

    @Override
    public final boolean isTypeAllowed(ARType type) {

        return this.predicate.test((String)this.typeToPath.apply(type));
    }

    @Override
    public final boolean isImportAllowed(Import node) {

        return this.predicate.test(node.getImportedFilepath());
    }

    /**
     * Each data type connected to an input port starts its own search with an empty processed set.
     * anyMatch stops at the first type that reaches a match, and having no ports gives false.
     */
    private boolean reachesInvocationInputs(TypeAnalysisState state, ARInvocation invocation, Predicate<String> predicate) {

        return invocation.getInDataPorts().stream().map((p) -> {
            return p.getConnection().getData();
        }).flatMap(Collection::stream).anyMatch((type) -> {
            return this.reachesMatch(state, type, new HashSet(), predicate);
        });
    }
}
