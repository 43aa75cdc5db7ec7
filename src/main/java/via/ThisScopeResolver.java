/*
 * Resolves the identifier this to the enclosing methods, class and method-valued superclasses of
 * its scope, and defers other identifiers to SymbolResolver. isVisible hides class declarations.
 */
package via;

import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

/**
 * Resolves {@code this} to the enclosing scopes of the identifier.
 */
public final class ThisScopeResolver extends SymbolResolver {

    private static String THIS_KEYWORD = "this";

    public ThisScopeResolver(Set<DirectoryNode> roots) {
        super(roots);
    }

    @Override
    public final Set<Method2> resolveCallTarget(TextNode identifier, ScopedValueStore<Method2> current) {
        if (identifier.getText().equals(THIS_KEYWORD)) {
            // Copying the ancestor list into a set drops its order and collapses duplicates.
            return new HashSet<>(collectAncestors(identifier.getParent()));
        }
        return super.resolveCallTarget(identifier, current);
    }

    @Override
    public final boolean isVisible(Method2 method) {
        if (!(method instanceof ClassDeclaration)) {
            return true;
        }
        return false;
    }

    /**
     * Collects the enclosing methods of the subject method up to the first {@link ClassDeclaration},
     * followed by that class and those of its superclasses that are methods themselves.
     */
    public static List<Method2> collectAncestors(Method2 subjectMethod) {
        List<Method2> ancestors = new LinkedList<>();
        // The subject itself is added only if it is a ClassDeclaration; a null subject yields an
        // empty list.
        Method2 parent = subjectMethod;
        while (parent != null) {
            if (!(parent instanceof ClassDeclaration)) {
                // Records the parent only when it is a MethodNode; the walk climbs regardless, so
                // other scopes are passed over.
                if (parent.getParent() instanceof MethodNode) {
                    ancestors.add(parent.getParent());
                }
                parent = parent.getParent();
            } else {
                ancestors.add(parent);
                // Only the direct superclass list is read: the break below ends the walk, so a
                // superclass's own ancestors are not collected.
                for (Expression expression : ((ClassDeclaration) parent).getSuperclassList()) {
                    if (expression instanceof Method2) {
                        ancestors.add((Method2) expression);
                        parent = (Method2) expression;
                    } else {
                        parent = parent.getParent();
                    }
                }
                break;
            }
        }
        return ancestors;
    }
}
