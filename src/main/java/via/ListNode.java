/*
 * Expression holding an ordered list of child expressions; TypeVisitor has no ListNode overload,
 * so accept resolves to visit(Expression).
 */
package via;

import com.google.common.collect.Lists;

import java.util.Collection;
import java.util.List;

public class ListNode extends Expression {
    public List<Expression> items;

    @Override
    public final <T, R> T accept(TypeVisitor<T, R> visitor, R arg) {
        return visitor.visit(this, arg);
    }

    @Override
    public final Collection<Expression> getChildren() {
        // Copies items into a new list, so changes the caller makes do not alter items.
        return Lists.newArrayList(items);
    }

}
