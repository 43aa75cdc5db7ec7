/*
 * A call site with exactly one ClassDeclaration operand, fixed at construction.
 */
package via;

import java.util.Collection;
import java.util.Collections;

public final class UnaryNode extends CallSite {
    public final ClassDeclaration operand;

    public UnaryNode(ClassDeclaration operand) {
        this.operand = operand;
    }

    @Override
    public final <T, R> T accept(TypeVisitor<T, R> visitor, R arg) {
        return visitor.visit(this, arg);
    }

    @Override
    public final Collection<Expression> getChildren() {
        // Returns an immutable one-element set; a null operand would give a set holding null.
        return Collections.singleton(operand);
    }
}
