/*
 * Computes each scope's dependencies bottom-up: child scopes are processed first, then the scope
 * combines the names it refers to with the types reported by its children. Names the scope can
 * already see count as known: method arguments, child scopes of the scope and of its non-class
 * ancestors, and the right-hand names of binary expressions. Left-most names of its expressions
 * that are not known become dependencies, together with children's types that are not known.
 */
package via;

import com.google.common.collect.Sets;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.stream.Collectors;

public final class TypeDependencyCollector {

    /**
     * Example: a method with argument a, a binary expression with left a and right b, and an
     * expression whose left-most text is Foo has known names a, b and the scope names in reach;
     * its targets are a and Foo, so Foo is included, and a child type b would be excluded.
     */
    public final void collectDependencies(Method2 scope) {
        Collection<Method2> children = scope.getChildScopes(); children.forEach(this::collectDependencies);

        Set<VariableName2> calledScopes = new HashSet<>(); calledScopes.addAll(
                scope instanceof MethodNode ? ((MethodNode)scope).getAllArguments().stream().map(VariableName2::new).collect(Collectors.toSet())
                        : new HashSet<>());
        calledScopes.addAll(collectAncestorTypes(scope));

        // Only binary expressions whose right operand is a name add that name.
        calledScopes.addAll(
            scope.expressions.stream()
                .filter(e -> e instanceof BinaryNode && ((BinaryNode) e).right instanceof TextNode)
                .map(expression -> (TextNode) ((BinaryNode)expression).right)
                .filter(text -> !Method2.isIgnored(text.text))
                .map(TextNode::getText).map(VariableName2::new).collect(Collectors.toSet())
        );

        // Targets are the left-most names of each expression, with ignored names dropped.
        Set<VariableName2> constructorCalledScopes =
                scope.expressions.stream()
                .map(this::collectTargets)
                .flatMap(Collection::stream)
                .collect(Collectors.toSet())
                .stream()
                .filter(vn -> !Method2.isIgnored(vn.getName()))
                .collect(Collectors.toSet());

        // Included holds the targets not already known; excluded holds every known name.
        TypeSetPair pair = new TypeSetPair(Sets.difference(constructorCalledScopes, calledScopes), calledScopes, (byte) 0);
        Set<VariableName2> included = pair.included, excluded; Set<VariableName2> dep_types = children.stream()
                .map(Method2::getTypes)
                .flatMap(Collection::stream)
                .collect(Collectors.toSet());

        // Guava's union and difference return live views over these sets, not copies.
        scope.dependencies = Sets.union(included, Sets.difference(dep_types, excluded = pair.excluded));
    }

    /**
     * Gathers child scope names of the scope and of each ancestor up to the root, skipping class
     * scopes so a class's nested scopes are not counted as known.
     */
    private static Collection<VariableName2> collectAncestorTypes(Method2 scope) {
        Set<VariableName2> types = new HashSet<>();
        while (scope != null) {
            if (!(scope instanceof ClassDeclaration)) {
                types.addAll(scope.getChildScopes().stream()
                        .map(Method2::getName)
                        .map(VariableName2::new)
                        .collect(Collectors.toSet()));
            }
            scope = scope.getParent();
        }
        return types;
    }

    /**
     * Follows left operands down to the left-most expression; a text there gives that single name,
     * e.g. ((x op y) op z) gives x. Otherwise the direct text children of that expression that are
     * not ignored are returned, and none gives an empty set.
     */
    private Set<VariableName2> collectTargets(Expression expression) {
        while (expression instanceof BinaryNode) {
            expression = ((BinaryNode)expression).left;
        }
        if (expression instanceof TextNode) {
            return Collections.singleton(
                    new VariableName2(((TextNode)expression).getText())
            );
        }
        Collection<? extends Expression> inner = expression.getChildren();

        return inner.stream()
            .filter(e -> e instanceof TextNode)
            .map(text -> (TextNode)text)
            .filter(text -> !Method2.isIgnored(text.text))
            .map(TextNode::getText)
            .map(VariableName2::new)
            .collect(Collectors.toSet());
    }
}
