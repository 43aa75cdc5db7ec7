/*
 * Leaf expression that belongs to an owning Method2 and reports no children.
 */
package via;

import java.util.Collection;
import java.util.Collections;

public final class SingleChildNode extends Expression {

    public SingleChildNode(Method2 owner) {
        // Stores the owner in the inherited scope field.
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
}
