/*
 * A member access: a target expression and a member name. The target is the only child, returned
 * as a one-element set even when it is null.
 */
package via;

import java.util.Collection;
import java.util.Collections;

public class MemberExpression2 extends Expression {
    public Expression target;
    public String name;

    public MemberExpression2() {}

    public MemberExpression2(Expression target, String name) {
        this.target = target;
        this.name = name;
    }

    @Override
    public final <T,R> T accept(TypeVisitor<T,R> visitor, R arg) {
        return visitor.visit(this, arg);
    }

    @Override
    public final Collection<Expression> children() {
        return Collections.singleton(target);
    }
}
