/*
 * Visitor that removes from a scope the references to names it defines itself: its variables,
 * names on the right of binary expressions, and for methods the arguments, receiver and return
 * value. Class, method and directory nodes are cleaned, while empty objects and plain values are
 * skipped. Subclasses can replace cleanNode with another rule.
 */
package via;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

public class ReferenceCleaner extends TypeVisitor {

    /**
     * Expressions that are themselves scopes are left out, and list nodes are opened recursively
     * so their items count too. Example: a list holding a binary node whose right side is text x
     * removes reference x.
     */
    protected void cleanNode(final Method2 scope) {
        final List<Expression> expressions = new ArrayList<>();
        scope.expressions.stream()
        .filter(ex -> !(ex instanceof Method2))
        .forEach(ex -> expressions.addAll(flatten(ex)));

        expressions.stream()
                .filter(o -> o instanceof BinaryNode).filter(op -> ((BinaryNode)op).right instanceof TextNode)
                .map(op -> ((TextNode)((BinaryNode)op).right).getText())
                .collect(Collectors.toList()).forEach(scope::removeReference);
        for (final VariableName2 variable : scope.getVariables())
            scope.removeReference(variable.getName());
    }

    /**
     * Names of all descendants of the scope, with equal names merged into one.
     */
    protected static Set<String> collectNames(final Method2 scope) {
        return scope.getDescendants().stream().map(Method2::getName).collect(Collectors.toSet());
    }

    /**
     * Returns the expression followed by the items of any nested lists, depth first; a non-list
     * gives a one-item list.
     */
    private List<Expression> flatten(final Expression expression) {
        final List<Expression> items = new ArrayList<>();
        items.add(expression);

        if (expression instanceof ListNode) {
            ((ListNode)expression).items.forEach(item -> items.addAll(flatten(item)));
        }
        return items;
    }

    @Override public final Object visit(EmptyObjectNode incident, Object context) { return null; }
    @Override public final Object visit(ValueNode incident, Object context) { return null; }

    @Override public final Object visit(BinaryExtNode incident, Object context) { return visit((BinaryNode) incident, (Void) context); }

    @Override public final Object visit(final ClassDeclaration node, final Object param) {
        cleanNode(node);
        return null;
    }

    /**
     * A method's parameters, receiver and return value are removed before the general cleanup.
     */
    @Override public final Object visit(final MethodNode node, final Object param) {
        node.getAllArguments().forEach(node::removeReference);
        node.removeReference(node.getReceiver());
        node.removeReference(node.getReturnValue());
        cleanNode(node);
        return null;
    }

    @Override public final Object visit(final DirectoryNode node, final Object param) {
        cleanNode(node); return null;
    }
}
