/*
 * Literal node whose value is held as a String.
 */
package via;

public class StringLiteral2 extends ValueNode<String> {
    public StringLiteral2() {}

    public StringLiteral2(String s) {
        super(s);
    }
}
