/*
 * An unpacked argument wrapping one expression, read from the JSON field exp; that expression is
 * returned as its only child.
 */
package via;

import com.google.gson.annotations.SerializedName;

import java.util.Collection;
import java.util.Collections;

/**
 * Node representing an unpacked argument.
 */
public class UnpackArgument2 extends Expression {

    @SerializedName("exp")
    public Expression expression;

    @Override
    public final <T,R> T accept(TypeVisitor<T,R> visitor, R arg) {
        return visitor.visit(this, arg);
    }

    @Override
    public final Collection<Expression> children() {
        return Collections.singleton(this.expression);
    }
}
