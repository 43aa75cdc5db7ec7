/*
 * A Method2 that prints as "{}" and dispatches to its own visitor overload.
 */
package via;

public class EmptyObjectNode extends Method2 {
    @Override
    public final <T, R> T accept(TypeVisitor<T, R> visitor, R arg) {
        return visitor.visit(this, arg);
    }

    @Override
    public final String getDisplay() {
        return "{}";
    }
}
