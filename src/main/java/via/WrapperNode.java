package via;

import java.util.Collection;
import java.util.Collections;

public final class WrapperNode extends Expression {
    public WrapperNode(Method2 owner) {
        // Records the owner in the inherited scope field; has no children.
        this.scope = owner;
    }

    @Override
    public final <T, R> T accept(TypeVisitor<T, R> visitor, R arg) {
        return visitor.visit(this, arg);
    }

    @Override
    public final Collection<Expression> getChildren() {
        return Collections.emptyList();
    }

    /** the nodes whose result this node receives: the ones that run right before it */
    public final Collection<Expression> getConsumers() {
        return getPredecessors();
    }
}
