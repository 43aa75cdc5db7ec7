/*
 * Walks a tree of AR nodes and sets each node's parent to the nearest enclosing ARType. The accept
 * argument carries that enclosing type. visitType sets the type's own parent, then visits its CFG
 * and declarations with the type itself as the new parent. Plain nodes set their parent and pass
 * the same parent unchanged to their children, so only classes, methods and files start a new
 * parent level.
 */
package via;

import java.util.List;

import org.lorlerix.analysis.ar.nodes.ARClass;
import org.lorlerix.analysis.ar.nodes.ARFile;
import org.lorlerix.analysis.ar.nodes.ARMethod;
import org.lorlerix.analysis.ar.nodes.ARType;
import org.lorlerix.analysis.ar.nodes.ARVisitor;
import org.lorlerix.analysis.ar.nodes.AbstractRepresentationNode;
import org.lorlerix.analysis.ar.nodes.Assignment;
import org.lorlerix.analysis.ar.nodes.DefaultAssignment;

final class ParentLinkingVisitor extends ARVisitor {

  // hide constructor
  private ParentLinkingVisitor() {
  }

  /**
   * Package-visible entry point; the byte parameter is ignored.
   */
  ParentLinkingVisitor(byte unused) {
    this();
  }

  private Void visitType(ARType arType, ARType parent) {
    arType.setParent(parent);
    PathNormalizer.concatLists(arType.getCfg(), arType.getDeclarations()).forEach(node -> {
      node.accept(this, arType);
    });
    return null;
  }

  @Override
  public final Object visit(AbstractRepresentationNode abstractRepresentationNode, Object arg) {
    // The cast throws ClassCastException if the walk is started with an argument that is neither
    // an ARType nor null.
    ARType parent = (ARType) arg;
    abstractRepresentationNode.setParent(parent);
    abstractRepresentationNode.getChildren().forEach(child -> {
      child.accept(this, parent);
    });
    return null;
  }

  @Override
  public final Object visit(DefaultAssignment defaultAssignment, Object arg) {
    ARType parent = (ARType) arg;
    // Casting to Assignment makes overload resolution pick the Assignment overload rather than
    // calling this method again.
    return visit(((Assignment) defaultAssignment), parent);
  }

  @Override
  public final Object visit(ARClass arClass, Object arg) {
    ARType parent = (ARType) arg;
    List<AbstractRepresentationNode> superClassExpressions = arClass.getSuperClassExpressions();
    // The list may be null; then only the body is linked. Superclass expressions get the outer
    // parent, not the class itself.
    if (superClassExpressions != null) {
      superClassExpressions.forEach(node -> {
        node.accept(this, parent);
      });
    }
    return visitType(arClass, parent);
  }

  @Override
  public final Object visit(ARMethod arMethod, Object arg) {
    ARType parent = (ARType) arg;
    return visitType(arMethod, parent);
  }

  @Override
  public final Object visit(ARFile arFile, Object arg) {
    ARType parent = (ARType) arg;
    return visitType(arFile, parent);
  }

}
