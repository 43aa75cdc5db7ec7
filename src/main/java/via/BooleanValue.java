/*
 * Value node for a Boolean; outside callers must supply the value, since the no-arg constructor is
 * private.
 */
package via;

public class BooleanValue extends ValueNode<Boolean> {
    private BooleanValue() {
    }

    public BooleanValue(Boolean value) {
        super(value);
    }

}
