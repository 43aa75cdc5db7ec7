package via;

import java.util.Collection;
import java.util.Collections;

/**
 * An identifier that names a type.
 */
public class TypeIdentifier2 extends Node2 {

    /**
     * Names a type, with an optional qualifier. It has no child nodes.
     */
    String name;

    String qualifier;

    @Override
    public final <T,R> T accept(NodeVisitor<T,R> visitor, R arg) {
        return visitor.visit(this, arg);
    }

    @Override
    public final Collection<Node2> children() {
        return Collections.emptyList();
    }
}
