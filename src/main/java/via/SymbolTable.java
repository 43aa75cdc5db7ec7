/*
 * Maps identifier nodes to the expressions bound to them; adding an existing key replaces its
 * earlier value. children builds a new list on each call, with all values first and then all keys,
 * in hash-map order.
 */
package via;

import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * A node mapping identifiers to the nodes bound to them
 */
public final class SymbolTable extends Expression {
    Map<TextNode, Expression> entries;

    public SymbolTable() {
        super();
        this.entries = new HashMap<>();
    }

    public final void addEntry(TextNode key, Expression val) {
        this.entries.put(key, val);
    }

    @Override
    public final <T,R> T accept(TypeVisitor<T,R> visitor, R arg) {
        return visitor.visit(this, arg);
    }

    @Override
    public final Collection<Expression> children() {
        ArrayList x = Lists.newArrayList(this.entries.values());
        x.addAll(this.entries.keySet());
        return x;
    }
}
