/*
 * A SymbolNode that dispatches to its own visitor overload and reports no children.
 */
package via;

import java.util.Collection;
import java.util.Collections;

public class QualifiedSymbolNode extends SymbolNode {

    private boolean resolved;

    /**
     * Leaves name and raw value null, so getValue returns null.
     */
    public QualifiedSymbolNode() {
    }

    public QualifiedSymbolNode(String name, String rawValue) {
        super(name, rawValue);
    }

    @Override
    public final <T, R> T accept(TypeVisitor<T, R> visitor, R arg) {
        return visitor.visit(this, arg);
    }

    @Override
    public final Collection<Expression> getChildren() {
        return Collections.emptyList();
    }
}
