/*
 * A BinaryNode whose visits go to visit(BinaryExtNode) instead of visit(BinaryNode).
 */
package via;

public class BinaryExtNode extends BinaryNode {
    @Override
    public final <T, R> T accept(TypeVisitor<T, R> visitor, R arg) {
        return visitor.visit(this, arg);
    }
}
