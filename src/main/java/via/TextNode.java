/*
 * Leaf expression holding a text string.
 */
package via;

import java.util.Collection;
import java.util.Collections;

public class TextNode extends Expression {
    public String text;

    public TextNode() {
    }

    public TextNode(String text) {
        this.text = text;
    }

    /**
     * The field is public, so this returns whatever was last assigned to it, not only the
     * constructor value.
     */
    public String getText() {
        return text;
    }

    /**
     * Final, so subclasses such as NamedNode also dispatch to visit(TextNode) and always report no
     * children.
     */
    @Override
    public final <T, R> T accept(TypeVisitor<T, R> visitor, R arg) {
        return visitor.visit(this, arg);
    }

    @Override
    public final Collection<Expression> getChildren() {
        return Collections.emptyList();
    }


}
