/*
 * Replaces the default scope collection: it adds the names of the type's direct subtypes and of
 * its declared variables to its scope, instead of scanning assignments in its CFG.
 */
package via;

import java.util.stream.Stream;

import org.lorlerix.analysis.ar.nodes.ARType;
import org.lorlerix.analysis.ar.nodes.VariableDeclaration;

public final class ScopeNameCollector
    extends ScopeVisitor {

  @Override
  protected final void collectScopeNames(ARType arType) {
    final Stream<String> subtypeStream = subtypeNames(arType).stream();
    final Stream<String> variableNames = arType.getVariableDeclarations().stream()
        .map(VariableDeclaration::getVariableId)
        .map(Object::toString);

    Stream.concat(subtypeStream, variableNames).forEach(arType::addNameToScope);
  }

}
