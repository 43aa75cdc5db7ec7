/*
 * Resolves values for a language where reading X.prototype stands for X itself. Bindings replace
 * earlier values instead of adding to them.
 */
package via;

import java.util.Set;

public final class PrototypeAwareAnalysis extends
    ExpressionResolver
{
  public PrototypeAwareAnalysis(LanguageAnalyzer<Method2> mapfile, ReferenceResolver<Method2> id)
  {
    super(mapfile, id);
  }

  @Override
  protected final void bindValue(TypeAnalysisState2 state,
                                 Set<Method2> values, String name, Method2 scope)
  {
    // The old values are removed first, so the name ends up with exactly the new set rather than a
    // union with what it held.
    state.removeKey(scope, name);
    state.addValues(scope, name, values);

  }

  @Override
  protected final Set<Method2> evaluateAssignment(
      BinaryNode assignment,
      TypeAnalysisState2 x)
  {
    // For example, `a = Foo.prototype` gives `a` whatever `Foo` resolves to in x. Any other
    // right-hand side uses the inherited evaluation.
    if (assignment.right instanceof MemberExpression2 && ((MemberExpression2) assignment.right).name
        .equals("prototype") &&
        ((MemberExpression2) assignment.right).target instanceof TextNode)
    {
      TextNode id = (TextNode) ((MemberExpression2) assignment.right).target;
      Set<Method2> resolved = resolveIdentifier(id, x);
      return resolved;

    }

    return super.evaluateAssignment(assignment, x);
  }
}
