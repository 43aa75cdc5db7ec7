package via;

import java.util.Set;

/**
 * Resolver that treats an assignment of X.prototype as yielding X's resolved values.
 */
public final class PrototypeAwareAnalysis extends
    ExpressionResolver
{
  public PrototypeAwareAnalysis(LanguageAnalyzer<Scope> mapfile, ReferenceResolver<Scope> id)
  {
    super(mapfile, id);
  }

  @Override
  protected final void bindValue(TypeAnalysisState2 state,
                                 Set<Scope> values, String name, Scope scope)
  {
    // Existing values are removed first so the name holds only the new values.
    state.removeKey(scope, name);
    state.addValues(scope, name, values);

  }

  @Override
  protected final Set<Scope> evaluateAssignment(
      Assignment2 assignment,
      TypeAnalysisState2 x)
  {
    if (assignment.right instanceof MemberExpression2 && ((MemberExpression2) assignment.right).name
        .equals("prototype") &&
        ((MemberExpression2) assignment.right).target instanceof Identifier2)
    {
      Identifier2 id = (Identifier2) ((MemberExpression2) assignment.right).target;
      Set<Scope> resolved = resolveIdentifier(id, x);
      return resolved;

    }

    return super.evaluateAssignment(assignment, x);
  }
}
