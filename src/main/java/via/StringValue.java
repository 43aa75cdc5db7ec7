/*
 * Value node for a String, with only the implicit no-arg constructor.
 */
package via;

public class StringValue extends ValueNode<String> {

}
