package via;

import java.util.Collection;
import java.util.Collections;

/**
 * A node with no data and no children.
 */
public final class EmptyNode extends Expression {
    @Override
    public final <T,R> T accept(TypeVisitor<T,R> visitor, R arg) {
        return visitor.visit(this, arg);
    }

    @Override
    public final Collection<Expression> children() {
        return Collections.emptyList();
    }
}
