package via;

import org.lorlerix.analysis.ar.nodes.AbstractRepresentationNode;

/**
 * Renders a node tree as indented pseudo-source text.
 */
public final class TreeRenderer {

  // whether to print every ARType that we come across
  private final boolean showAll;

  /**
   * Instantiates the TreeRenderer.
   *
   * @param showAll If true, the renderer will print out the AST of every file as well as function
   *          and class declaration in the graph. When false, the only stuff that gets printed out
   *          is just whatever is associated with the root node.
   */
  public TreeRenderer(boolean showAll) {
    this.showAll = showAll;
  }

  public final String render(AbstractRepresentationNode root) {
    // A fresh printer each call, since SourcePrinter keeps state and is not thread safe.
    SourcePrinter printer = new SourcePrinter(4, this.showAll, root);
    // Level 0 means the root starts unindented.
    root.accept(printer, 0);

    return printer.output.toString();
  }

}
