package via;

import java.util.Collection;
import java.util.Collections;

/**
 * A placeholder node standing for a scope.
 */
public final class StubNode2 extends Node2 {
    StubNode2(Scope parent) {
        super();
        this.scope = parent;
    }

    @Override
    public final <T,R> T accept(NodeVisitor<T,R> visitor, R arg) {
        return visitor.visit(this, arg);
    }

    @Override
    public final Collection<Node2> children() {
        return Collections.emptyList();
    }

    @Override
    public final String toString() {
        // Throws if the scope is null.
        return "StubNode of " + this.scope.getName();
    }
}
