/*
 * Value node for a Float, built with or without a value.
 */
package via;

public class FloatValue extends ValueNode<Float> {
    public FloatValue() {
        super();
    }

    public FloatValue(Float value) {
        super(value);
    }

}
