/*
 * Groups child expressions under one node with no data of its own. addItem appends to the list
 * that children() hands back directly, and toString prints the items in insertion order.
 */
package via;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Compound node. Contains no information but has other nodes rooted under it.
 *
 */
public final class CompoundNode extends Expression {

    List<Expression> items;

    public CompoundNode() {
        super();
        items = new ArrayList<>();
    }

    public final void addItem(Expression node) {
        items.add(node);
    }

    @Override
    public final <T,R> T accept(TypeVisitor<T,R> visitor, R arg) {
        return visitor.visit(this, arg);
    }

    @Override
    public final Collection<Expression> children() {
        return items;
    }

    @Override
    public final String toString() {
        return items.toString();
    }
}
