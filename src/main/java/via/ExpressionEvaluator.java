package via;

import java.util.function.Consumer;

/**
 * Turns an expression node into a state transformer that applies the node's effect.
 */
public class ExpressionEvaluator {

    /**
     * Builds the state transformation for the given node
     * @param node the expression node whose symbols are to be resolved
     * @param foo the analysis context, passed on to the resolver factory
     * @return a function that applies the node's effect to a copy of the given state
     */
    public final Transformer2<ScopedValueStore<Method2>> evaluate(Expression node, AnalysisContext3 foo, String state, LanguageAnalyzer<Method2> environment, ReferenceResolver<Method2> referenceResolver) {
        // A new resolver is created for each call, so createResolver overrides apply to every
        // evaluation.
        final ExpressionResolver resolver = createResolver(foo, environment, referenceResolver);

        // The visitor returns an action that adds values to a given analysis state
        Consumer<TypeAnalysisState2> consumer = (Consumer<TypeAnalysisState2>) node.accept(resolver, null);

        return (d) -> {
            // The input state is copied and only the copy is changed, so the caller's state stays
            // unmodified.
            TypeAnalysisState2 res = (TypeAnalysisState2) d.copy();
            consumer.accept(res);
            return res;
        };
    }

    /**
     * Creates the default expression resolver, can be overridden for custom resolution logic
     * @param foo the analysis context
     * @param environment an instance of the analyser for the current language
     * @param referenceResolver logic to resolve call sites
     * @return the resolver used to visit the expression
     */
    protected ExpressionResolver createResolver(AnalysisContext3 foo, LanguageAnalyzer<Method2> environment, ReferenceResolver<Method2> referenceResolver) {
        return new ExpressionResolver(environment, referenceResolver);
    }
}
