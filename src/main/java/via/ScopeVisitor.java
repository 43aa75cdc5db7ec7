/*
 * Fills the name scope of each ARType it visits. Classes, methods and files get the names assigned
 * in their own CFG, and methods also get their parameters, varargs and kwargs. Nested ARTypes in
 * the CFG are skipped, so each type's names come only from its own statements, and AnalysisDriver
 * visits nested types separately. Subclasses override collectScopeNames to change how names are
 * found.
 */
package via;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.lorlerix.analysis.ar.nodes.ARClass;
import org.lorlerix.analysis.ar.nodes.ARFile;
import org.lorlerix.analysis.ar.nodes.ARMethod;
import org.lorlerix.analysis.ar.nodes.ARType;
import org.lorlerix.analysis.ar.nodes.ARVisitor;
import org.lorlerix.analysis.ar.nodes.AbstractRepresentationNode;
import org.lorlerix.analysis.ar.nodes.Assignment;
import org.lorlerix.analysis.ar.nodes.CompositeExpression;
import org.lorlerix.analysis.ar.nodes.DefaultAssignment;
import org.lorlerix.analysis.ar.nodes.Identifier;
import org.lorlerix.analysis.ar.nodes.Literal;

public class ScopeVisitor
    extends ARVisitor {

  protected ScopeVisitor() {
  }

  protected void collectScopeNames(ARType nodeToScope) {
    List<AbstractRepresentationNode> scopeNames = new ArrayList<>();

    // get names assigned locally by Assignments
    nodeToScope.getCfg().stream()
        .filter(node -> !(node instanceof ARType))
        .forEach(astNode -> {
          // Flattening reaches assignments nested inside composite expressions, not only top-level
          // statements.
          List<AbstractRepresentationNode> flattenedNodes = flatten(astNode);
          scopeNames.addAll(flattenedNodes);
        });
    // Only a plain Identifier on the left counts: x = 1 adds x, while an assignment whose left
    // side is any other node type adds nothing.
    List<String> assignedNames = scopeNames
        .stream()
        .filter(node -> node instanceof Assignment)
        .filter(assignment -> ((Assignment) assignment).getLhs() instanceof Identifier)
        .map(assignment -> ((Identifier) ((Assignment) assignment).getLhs()).getName())
        .collect(Collectors.toList());

    assignedNames.forEach(nodeToScope::addNameToScope);
  }

  protected static Set<String> subtypeNames(ARType arType) {
    // Collected into a set, so two subtypes with the same name give one entry.
    return arType.getDirectSubtypes().stream()
        .map(ARType::getName)
        .collect(Collectors.toSet());
  }

  // collects the node together with all expressions nested in it
  private List<AbstractRepresentationNode> flatten(AbstractRepresentationNode node) {
    List<AbstractRepresentationNode> flattenedNodes = new ArrayList<>();
    // Pre-order: the node comes before the expressions nested in it.
    flattenedNodes.add(node);
    if (node instanceof CompositeExpression) {
      for (AbstractRepresentationNode expression : ((CompositeExpression) node).getExpressions()) {
        flattenedNodes.addAll(flatten(expression));
      }
    }
    return flattenedNodes;
  }

  // literals add no names to the scope
  @Override
  public Object visit(Literal literal, Object arg) {
    return null;
  }

  @Override
  public Object visit(DefaultAssignment defaultAssignment, Object arg) {
    // The Assignment cast selects that overload. The Void cast accepts only null, which is what
    // AnalysisDriver passes.
    return visit((Assignment) defaultAssignment, (Void) arg);
  }

  @Override
  public Object visit(ARClass arClass, Object arg) {
    collectScopeNames(arClass);

    return null;
  }

  @Override
  public Object visit(ARMethod arMethod, Object arg) {
    // add to the scope all of the arMethod's arguments
    arMethod.getParameters().forEach(arMethod::addNameToScope);
    arMethod.addNameToScope(arMethod.getVarargs());
    arMethod.addNameToScope(arMethod.getKwargs());

    // Parameters go into the scope first, then the names assigned in the body.
    collectScopeNames(arMethod);

    return null;
  }

  @Override
  public Object visit(ARFile arFile, Object arg) {
    collectScopeNames(arFile);

    return null;
  }

}
