/*
 * Base for language analyses that act as an AnalysisContext. It holds the invocation filter and
 * the factory that builds a transformer for each node, and it narrows type analysis states to the
 * types a given type can reach. Subclasses supply the source files, which createTransformer passes
 * to the factory. The static create builds a DefaultTypeResolver for Python.
 */
package via;

import com.google.common.collect.Sets;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.stream.Collectors;

import org.lorlerix.analysis.AnalysisNode;
import org.lorlerix.analysis.AnalysisState;
import org.lorlerix.analysis.Transformer;
import org.lorlerix.analysis.ar.nodes.ARClass;
import org.lorlerix.analysis.ar.nodes.ARFile;
import org.lorlerix.analysis.ar.nodes.ARMethod;
import org.lorlerix.analysis.ar.nodes.ARType;
import org.lorlerix.analysis.ar.nodes.AbstractRepresentationNode;
import org.lorlerix.analysis.ar.nodes.TypeInstance;
import org.lorlerix.analysis.ar.nodes.VariableName;
import org.lorlerix.analysis.types.analysis.TypeAnalysisState;

public abstract class LanguageAnalysis implements AnalysisContext
{
    private final InvocationFilter filter;
    private final TransformerFactory transformerFactory;

    public LanguageAnalysis(InvocationFilter filter, TransformerFactory transformerFactory) {
        this.filter = filter;
        this.transformerFactory = transformerFactory;
    }

    /**
     * Only Python is accepted; any other language throws UnsupportedOperationException. The parser
     * is checked first: a null parser takes SourceParser's default for the language and uses the
     * name-and-parser constructor. Otherwise a null filter picks that same constructor. Locks on
     * the class while building.
     */
    public static synchronized LanguageAnalysis create(final AnalysisContext2 language, final String name, final InvocationFilter filter, final SourceParser parser) {

        LanguageAnalysis analysis = null;
        if (language.equals(AnalysisContext2.Python)) {
            if (parser == null) {
                analysis = new DefaultTypeResolver(name, (PythonFileParser) SourceParser.forLanguage(language));
            }
            else if (filter == null) {
                analysis = new DefaultTypeResolver(name, (PythonFileParser) parser);
            }
            else {
                analysis = new DefaultTypeResolver(name, filter, (PythonFileParser) parser);
            }
        }
        else {
            throw new UnsupportedOperationException("Unsupported language " + language);
        }
        return analysis;
    }

    @Override
    public final InvocationFilter getFilter() {

        return this.filter;
    }

    /**
     * Other state kinds come back as the same object. A TypeAnalysisState is cloned and pruned to
     * the mappings of every type reachable from type. The search starts from type and its parents,
     * then repeats mapping lookups, adding the processed superclasses of any ARClass result and
     * the instance classes. It stops after a pass adds no new type to superTypesCopy. The flag
     * starts true, so at least one pass runs.
     */
    @Override
    public final AnalysisState restrictState(ARType type, AnalysisState state) {

        if(!(state instanceof TypeAnalysisState)) {
            return state;
        } else {
            TypeAnalysisState typeState = (TypeAnalysisState)state.clone();
            HashSet<ARType> superTypes = Sets.newHashSet(new ARType[]{type});
            superTypes.addAll(type.getParents(type));
            Set<ARType> superTypesCopy = new HashSet(superTypes);
            Set<ARType> toBeProccessed = new HashSet(superTypes);
            for(boolean isModified = true; isModified; isModified = superTypesCopy.addAll(toBeProccessed)) {
                toBeProccessed = typeState.getTypesMappedFrom(toBeProccessed);
                toBeProccessed.addAll((Set)toBeProccessed.stream().filter((t) -> {
                    return t instanceof ARClass;
                }).map((t) -> {
                    return ((ARClass)t).getProcessedSuperclasses();
                }).flatMap(Collection::stream).collect(Collectors.toSet()));
                toBeProccessed.addAll(TypeInstance.getInstancesClasses(toBeProccessed));
            }
            typeState.keepOnlyMappings(superTypesCopy);
            return typeState;
        }
    }

    /**
     * The node must be an AbstractRepresentationNode. The factory also receives this analysis's
     * source files, filter and super keyword, with this as context.
     */
    @Override
    public final Transformer createTransformer(AnalysisNode node) {

        return this.transformerFactory.createTransformer((AbstractRepresentationNode)node, this.getSourceFiles(), this.filter, this.getSuperKeyword(), this);
    }

    /**
     * Requires a TypeAnalysisState and a method with at least one out-data variable. The first
     * variable's name is mapped, for the method, to the method's parent type.
     */
    @Override
    public final void recordMethodMapping(AnalysisState state, ARMethod method) {

        ((TypeAnalysisState)state).addMapping(method, ((VariableName)method.getOutData().get(0)).getName(), Collections.singleton(method.getParent()));
    }

    /**
     * Default of no super types; not final, so subclasses may supply them.
     */
    @Override
    public Set<ARType> getSuperTypes(ARType type) {

        return Collections.emptySet();
    }

    protected abstract Set<ARFile> getSourceFiles();

    @Override
    public AnalysisState createEmptyState() {

        return TypeAnalysisState.empty();
    }
}
