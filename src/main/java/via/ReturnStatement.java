/*
 * Return statement node whose only child is the returned expression.
 */
package via;

import com.google.common.collect.Lists;

import java.util.Collection;

/**
 * Represents a return statement
 */
public class ReturnStatement extends Expression {
    Expression expression;
    public boolean explicit = false;

    public ReturnStatement() {}

    public ReturnStatement(Expression exp) {
        this.expression = exp;
    }

    /**
     * The byte only selects this overload; a return built through it is marked explicit.
     */
    public ReturnStatement(Expression exp, byte marker) {
        this(exp);
        this.explicit = true;
    }

    @Override
    public final <T,R> T accept(TypeVisitor<T,R> visitor, R arg) {
        return visitor.visit(this, arg);
    }

    @Override
    public final Collection<Expression> children() {
        // A new one-element list is built on each call.
        return Lists.newArrayList(this.expression);
    }
}
