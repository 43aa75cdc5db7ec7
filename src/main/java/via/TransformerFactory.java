package via;

import java.util.Set;
import java.util.function.Consumer;

import org.lorlerix.analysis.Transformer;
import org.lorlerix.analysis.ar.nodes.ARFile;
import org.lorlerix.analysis.ar.nodes.AbstractRepresentationNode;
import org.lorlerix.analysis.types.analysis.TypeAnalysisState;

/**
 * Creates transformers that apply a type analysis visit to a copy of the state.
 *
 */
public abstract class TransformerFactory {

    /**
     * Transformer over AST node.
     *
     * @param ast for which the consumer is created
     * @return Transformer consuming state
     */
    public final Transformer<TypeAnalysisState> createTransformer(AbstractRepresentationNode ast, Set<ARFile> files, InvocationFilter filter, String target,
                                                                                             AnalysisContext ctx) {
        // The visitor runs once here; the returned transformer reuses the built step for every
        // state.
        final Consumer<TypeAnalysisState> ttt = (Consumer<TypeAnalysisState>) ast.accept(createVisitor(files, filter, target, ctx), null);

        // The input state is cloned first, so applying the transformer never changes the state it
        // is given.
        return state -> {
            TypeAnalysisState res = state.clone();
            ttt.accept(res);
            return res;
        };
    }

    /**
     * Creates the appropriate {@link TypeAnalysisVisitor} for this type of factory.
     *
     * @return visitor for this type of factory
     */
    abstract TypeAnalysisVisitor createVisitor(Set<ARFile> files, InvocationFilter filter, String target, AnalysisContext ctx);

}
