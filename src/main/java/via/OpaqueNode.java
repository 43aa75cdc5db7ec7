/*
 * Leaf node with no children that keeps a scope and an invocation; visitors reach it like any
 * other expression.
 */
package via;

import java.util.Collection;
import java.util.Collections;

public final class OpaqueNode extends Expression {
    private Method2 scope;
    private MethodInvocation2 invocation;

    @Override
    public final <T,R> T accept(TypeVisitor<T,R> visitor, R arg) {
        return visitor.visit(this, arg);
    }

    @Override
    public final Collection<Expression> children() {
        return Collections.emptySet();
    }
}
