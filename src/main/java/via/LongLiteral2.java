/*
 * Literal node whose value is held as a Long.
 */
package via;

public class LongLiteral2 extends ValueNode<Long> {
}
