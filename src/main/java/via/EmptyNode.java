package via;

import java.util.Collection;
import java.util.Collections;

/**
 * A node with no data and no children.
 */
public final class EmptyNode extends Node2 {
    @Override
    public final <T,R> T accept(NodeVisitor<T,R> visitor, R arg) {
        return visitor.visit(this, arg);
    }

    @Override
    public final Collection<Node2> children() {
        return Collections.emptyList();
    }
}
