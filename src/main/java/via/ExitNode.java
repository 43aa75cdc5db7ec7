package via;

import java.util.Collection;
import java.util.Collections;

/**
 * The last node of the control flow of a scope; reaching it returns from the scope to its callers.
 */
public final class ExitNode extends Expression {

    ExitNode(Method2 owner) {
        // Only the scope is set; the node has no position or parent.
        this.scope = owner;
    }

    @Override
    public final <T, R> T accept(TypeVisitor<T, R> visitor, R arg) {
        return visitor.visit(this, arg);
    }

    @Override
    public final Collection<Expression> getChildren() {
        // It has no children; it exists only as a link in the control flow.
        return Collections.emptyList();
    }

    @Override
    public final String toString() {
        // With no scope this prints "ExitNode of null".
        return "ExitNode of " + (this.scope == null ? null : this.scope.getName());
    }
}
