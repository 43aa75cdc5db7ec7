package via;

/**
 * Factory whose resolvers understand prototype assignments.
 */
public final class PrototypeAwareAnalysisFactory extends ExpressionEvaluator {

  @Override
  protected final ExpressionResolver createResolver(AnalysisContext3 options,
                                                    LanguageAnalyzer<Scope> m,
                                                    ReferenceResolver<Scope> id)
  {
    return new PrototypeAwareAnalysis(m, id);
  }
}
