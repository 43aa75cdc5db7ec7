/*
 * Walks the node tree top-down and sets on each scope and expression the enclosing scope passed as
 * visitor context. A scope records its parent, then passes itself as context to its expressions
 * and child scopes. Plain expressions pass their own scope unchanged to their children. A class's
 * superclass expressions receive the class's parent scope, not the class.
 */
package via;

import java.util.ArrayList;

public final class ContextPropagator extends TypeVisitor {
	private Void propagate(Method2 incident, Method2 parent) {
		incident.setScope(parent);
		DependencyHashes.concatLists(new ArrayList<>(incident.expressions), incident.getChildScopes()).forEach(ch ->
			ch.accept(this, incident));
		return null;
	}

	@Override public final Object visit(DirectoryNode incident, Object context) { return propagate(incident, (Method2) context); }

	@Override public final Object visit(MethodNode incident, Object context) { return propagate(incident, (Method2) context); }

	@Override public final Object visit(ClassDeclaration incident, Object context) {
		final Method2 parent = (Method2) context;
		incident.getSuperclassList().forEach(ch -> ch.accept(this, parent));
		return propagate(incident, parent);
	}

	@Override public final Object visit(BinaryExtNode incident, Object context) { return visit((BinaryNode) incident, (Method2) context); }

	@Override public final Object visit(Expression incident, Object context) {
		Method2 scope = (Method2) context;
		incident.setScope(scope);
		incident.getChildren().forEach(ch -> ch.accept(this, scope));
		return null;
	}
}
