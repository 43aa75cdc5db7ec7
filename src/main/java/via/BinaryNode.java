/*
 * Expression with a left and a right operand, either of which can also be set later through the
 * public fields.
 */
package via;

import com.google.common.collect.Lists;

import java.util.Collection;

public class BinaryNode extends Expression {
    public Expression left;
    public Expression right;

    public BinaryNode() {
    }

    public BinaryNode(Expression left, Expression right) {
        this.left = left;
        this.right = right;
    }

    @Override
    public <T,R> T accept(TypeVisitor<T,R> visitor, R arg) {
        return visitor.visit(this, arg);
    }
    @Override
    public final Collection<Expression> getChildren() {
        // Builds a new list on each call, always with two entries; an unset operand shows up as
        // null.
        return Lists.newArrayList(left, right);
    }

}
