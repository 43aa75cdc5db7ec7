/*
 * Renders an AR tree as indented pseudo-source text into a StringBuilder. The visit argument is
 * the indentation, counted in spaces. Statements print at their level, while nested operands print
 * at 0 so they stay inline. Classes, methods and files print a header, then their declarations and
 * non-type CFG nodes one level deeper, each on its own line. A nested ARType prints only when it
 * is the root or showAll is set, and node kinds without an override print nothing.
 */
package via;

import java.util.List;
import java.util.stream.Collectors;

import org.lorlerix.analysis.ar.nodes.ARClass;
import org.lorlerix.analysis.ar.nodes.ARFile;
import org.lorlerix.analysis.ar.nodes.ARMethod;
import org.lorlerix.analysis.ar.nodes.ARType;
import org.lorlerix.analysis.ar.nodes.ARVisitor;
import org.lorlerix.analysis.ar.nodes.AbstractRepresentationNode;
import org.lorlerix.analysis.ar.nodes.Assignment;
import org.lorlerix.analysis.ar.nodes.DefaultAssignment;
import org.lorlerix.analysis.ar.nodes.Dereference;
import org.lorlerix.analysis.ar.nodes.Identifier;
import org.lorlerix.analysis.ar.nodes.Import;
import org.lorlerix.analysis.ar.nodes.ImportAll;
import org.lorlerix.analysis.ar.nodes.Literal;
import org.lorlerix.analysis.ar.nodes.MemberExpression;
import org.lorlerix.analysis.ar.nodes.MethodInvocation;
import org.lorlerix.analysis.ar.nodes.Return;
import org.lorlerix.analysis.ar.nodes.StringLiteral;
import org.lorlerix.analysis.ar.nodes.TypeIdentifier;
import org.lorlerix.analysis.ar.nodes.UnpackArgument;

// NOT THREAD SAFE
final class SourcePrinter extends ARVisitor {

  //the default size of a single level of indentation
  private final int indentWidth /* = 4 */;

  //whether to print every ARType that we come across
  private final boolean showAll;

  // the AST node printing is rooted at
  private final AbstractRepresentationNode root;

  // the node's rendered source code
  final StringBuilder output;

  SourcePrinter(int indentWidth, boolean showAll, AbstractRepresentationNode root) {
    this.output = new StringBuilder();
    this.indentWidth = 4;
    this.showAll = showAll;
    this.root = root;
  }

  private void appendLine(String s) {
    output.append(s);
    newLine();
  }

  private void newLine() {
    // Uses the platform line separator, so the text differs between Windows and other systems.
    output.append(System.lineSeparator());
  }

  // appends the given number of spaces
  private void indent(int level) {
    // level is a count of spaces, not a nesting depth.
    final StringBuilder indent = new StringBuilder();

    for (int i = 0; i < level; i++) {
      indent.append(" ");
    }

    output.append(indent.toString());
  }

  private boolean shouldPrint(ARType arType) {
    // Identity comparison: when showAll is false, only the exact root object passes.
    return arType == root || this.showAll;
  }

  private void printBody(ARType arType, Integer level) {
    // Children sit one indentWidth further in; for example, level 0 gives 4 and level 4 gives 8.
    final int childLevel = level + indentWidth;

    // Declarations print before the statements.
    printNodes(arType.getDeclarations(), childLevel);

    // Type nodes in the CFG are left out, so only non-type statements print from it.
    printNodes(arType.getCfg().stream()
        .filter(node -> !(node instanceof ARType))
        .collect(Collectors.toList()), childLevel);
  }

  private void printNodes(List<? extends AbstractRepresentationNode> nodes, int level) {
    nodes.forEach(declaration -> {
      // A line break follows every node, even one whose visit prints nothing, such as a skipped
      // nested type or an unhandled node kind.
      declaration.accept(this, level);
      newLine();
    });
  }

  private Void printAssignment(Assignment assignment, Integer level) {
    indent(level);
    // Both sides get level 0 so they follow the indent inline; at level 4, x = 1 prints as four
    // spaces, then x = 1.
    assignment.getLhs().accept(this, 0);
    output.append(" = ");
    assignment.getRhs().accept(this, 0);
    return null;
  }

  private void printArguments(List<AbstractRepresentationNode> arguments) {
    output.append("(");
    // An empty list prints (); otherwise items are separated by a comma and a space, so a and b
    // give (a, b).
    if (!arguments.isEmpty()) {
      arguments.get(0).accept(this, 0);
      for (int i = 1; i < arguments.size(); i++) {
        output.append(", ");
        arguments.get(i).accept(this, 0);
      }
    }
    output.append(")");
  }

  @Override
  public final Object visit(TypeIdentifier typeIdentifier, Object arg) {
    int level = (Integer) arg;
    indent(level);
    output.append("[");
    // For example, path p and name T print as [p.]T.
    output.append(typeIdentifier.path);
    output.append(".]");
    output.append(typeIdentifier.getName());
    return null;
  }

  @Override
  public final Object visit(Dereference dereference, Object arg) {
    int level = (Integer) arg;
    output.append("(*");
    // No indent is written before the parenthesis; the level is handed to the identifier instead.
    dereference.identifier.accept(this, level);
    output.append(")");
    return null;
  }

  @Override
  public final Object visit(AbstractRepresentationNode abstractRepresentationNode, Object arg) {
    // no-op
    return null;
  }

  @Override
  public final Object visit(UnpackArgument unpackArgument, Object arg) {
    int level = (Integer) arg;
    indent(level);
    output.append("*");
    // Printed as a star before the expression, for example *args.
    unpackArgument.getExpression().accept(this, 0);
    return null;
  }

  @Override
  public final Object visit(ImportAll importAll, Object arg) {
    int level = (Integer) arg;
    indent(level);
    output.append(String.format("ImportAll(%s)", importAll.getImportedFilepath()));
    return null;
  }

  @Override
  public final Object visit(MemberExpression memberExpression, Object arg) {
    int level = (Integer) arg;
    indent(level);
    memberExpression.getObject().accept(this, 0);
    output.append(".").append(memberExpression.getMember());
    return null;
  }

  @Override
  public final Object visit(Return returnNode, Object arg) {
    int level = (Integer) arg;
    indent(level);
    output.append("return ");
    returnNode.getExpression().accept(this, 0);
    return null;
  }

  @Override
  public final Object visit(Literal literal, Object arg) {
    int level = (Integer) arg;
    indent(level);
    if (literal instanceof StringLiteral) {
      // String literals are wrapped in double quotes; other literals print their value as is.
      output.append("\"").append(literal.getValue()).append("\"");
    } else {
      output.append(literal.getValue());
    }
    return null;
  }

  @Override
  public final Object visit(Identifier identifier, Object arg) {
    int level = (Integer) arg;
    indent(level);
    output.append(identifier.getName());
    return null;
  }

  @Override
  public final Object visit(MethodInvocation methodInvocation, Object arg) {
    int level = (Integer) arg;
    indent(level);
    // The target prints first, then the arguments, giving for example f(a, b).
    methodInvocation.getTarget().accept(this, 0);
    printArguments(methodInvocation.getArguments());
    return null;
  }

  @Override
  public final Object visit(Import anImport, Object arg) {
    int level = (Integer) arg;
    indent(level);
    output.append(
        String.format("Import(%s)[%s]", anImport.getName(), anImport.getImportedFilepath()));
    return null;
  }

  @Override
  public final Object visit(DefaultAssignment defaultAssignment, Object arg) {
    // Goes straight to printAssignment, so default assignments print the same way as plain ones.
    return printAssignment(defaultAssignment, (Integer) arg);
  }

  @Override
  public final Object visit(Assignment assignment, Object arg) {
    return printAssignment(assignment, (Integer) arg);
  }

  @Override
  public final Object visit(ARClass arClass, Object arg) {
    int level = (Integer) arg;
    // When skipped, the class adds no text, although printNodes still writes a line break after
    // it.
    if (this.shouldPrint(arClass)) {
      indent(level);

      output.append(String.format("Class %s extends ", arClass.getName()));
      // An empty superclass list prints as extends ().
      printArguments(arClass.getSuperClassExpressions());
      // printArguments does not end the line, so the header needs its own break before the body.
      newLine();

      printBody(arClass, level);
    }
    return null;
  }

  @Override
  public final Object visit(ARMethod arMethod, Object arg) {
    int level = (Integer) arg;
    if (this.shouldPrint(arMethod)) {
      indent(level);

      // Parameters are joined as plain strings, so a and b give function f (a, b); varargs and
      // kwargs are not shown.
      String params = String.join(", ", arMethod.getParameters().toArray(new String[0]));
      appendLine(String.format("function %s (%s)", arMethod.getName(), params));

      printBody(arMethod, level);
    }
    return null;
  }

  @Override
  public final Object visit(ARFile arFile, Object arg) {
    int level = (Integer) arg;
    if (this.shouldPrint(arFile)) {
      indent(level);
      // The header names the file path; the body follows one level deeper.
      appendLine(String.format("File %s", arFile.getFilepath()));

      printBody(arFile, level);
    }
    return null;
  }

}
