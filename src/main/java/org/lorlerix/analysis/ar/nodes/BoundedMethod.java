package org.lorlerix.analysis.ar.nodes;

import java.util.Objects;

/**
 * A method bound to the receiver it is called on; equal when method and receiver are.
 */
public class BoundedMethod extends ARMethodWrapper {
    private final ARType bounding;

    public BoundedMethod(ARMethod method, ARType bounding) {
        super(method);
        this.bounding = bounding;
    }

    public ARMethod getInvoked() {
        return wrapped;
    }

    public ARType getBounding() {
        return bounding;
    }

    @Override
    public boolean equals(Object o) {
        // instanceof rejects null and lets subclasses compare equal.
        if (!(o instanceof BoundedMethod)) {
            return false;
        }
        BoundedMethod that = (BoundedMethod) o;
        // bounding may be null. hashCode uses the same two fields, so equal objects hash alike.
        return wrapped.equals(that.wrapped) && Objects.equals(bounding, that.bounding);
    }

    @Override
    public int hashCode() {
        return Objects.hash(wrapped, bounding);
    }
}
