/*
 * Marker expression with no state and no children; TypeVisitor has no JoinNode overload, so accept
 * lands in visit(Expression).
 */
package via;

import java.util.Collection;
import java.util.Collections;

public final class JoinNode extends Expression {
    @Override
    public final <T, R> T accept(TypeVisitor<T, R> visitor, R arg) {
        return visitor.visit(this, arg);
    }

    @Override
    public final Collection<Expression> getChildren() {
        return Collections.emptyList();
    }

    @Override
    public final String toString() {
        return "Join Node";
    }
}
