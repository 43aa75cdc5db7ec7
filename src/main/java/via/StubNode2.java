/*
 * Placeholder for a scope with no children. toString reads the scope's name, so the scope passed
 * to the constructor must not be null.
 */
package via;

import java.util.Collection;
import java.util.Collections;

/**
 * A placeholder node standing for a scope.
 */
public final class StubNode2 extends Expression {
    StubNode2(Method2 parent) {
        super();
        this.scope = parent;
    }

    @Override
    public final <T,R> T accept(TypeVisitor<T,R> visitor, R arg) {
        return visitor.visit(this, arg);
    }

    @Override
    public final Collection<Expression> children() {
        return Collections.emptyList();
    }

    @Override
    public final String toString() {
        return "StubNode of " + this.scope.getName();
    }
}
