/*
 * Hooks PrototypeAwareAnalysis into evaluation; createResolver ignores the options argument.
 */
package via;

public final class PrototypeAwareAnalysisFactory extends ExpressionEvaluator {

  @Override
  protected final ExpressionResolver createResolver(AnalysisContext3 options,
                                                    LanguageAnalyzer<Method2> m,
                                                    ReferenceResolver<Method2> id)
  {
    return new PrototypeAwareAnalysis(m, id);
  }
}
