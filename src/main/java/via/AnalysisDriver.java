/*
 * Applies one shared ScopeVisitor to a parsed file and to every ARType nested anywhere beneath it.
 */
package via;

import java.util.stream.Stream;

import org.lorlerix.analysis.ar.nodes.ARFile;
import org.lorlerix.analysis.ar.nodes.ARType;

final class AnalysisDriver {

  private ScopeVisitor visitor;

  public AnalysisDriver(ScopeVisitor visitor) {
    this.visitor = visitor;
  }

  final void run(ARFile file) {
    // Prepending the file puts it first in the visit order, ahead of its descendants.
    Stream.concat(Stream.of(file), file.getDescendants().stream())
        .filter(node -> node instanceof ARType)
        .forEach(node -> node.accept(visitor, null));
  }

}
