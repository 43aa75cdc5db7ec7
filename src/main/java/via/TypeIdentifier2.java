/*
 * Leaf node holding a type's name and qualifier; it has no children, so a tree walk stops here.
 */
package via;

import java.util.Collection;
import java.util.Collections;

/**
 * An identifier that names a type.
 */
public class TypeIdentifier2 extends Expression {

    String name;

    String qualifier;

    @Override
    public final <T,R> T accept(TypeVisitor<T,R> visitor, R arg) {
        return visitor.visit(this, arg);
    }

    @Override
    public final Collection<Expression> children() {
        return Collections.emptyList();
    }
}
