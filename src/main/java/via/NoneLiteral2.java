/*
 * Literal node built for the NONE literal type, valued as Object.
 */
package via;

public class NoneLiteral2 extends ValueNode<Object> {
    public NoneLiteral2() {}
}
