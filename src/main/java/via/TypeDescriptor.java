/*
 * Wraps a WALA method descriptor and passes equality, hashing and text on to it. Two wrappers of
 * equal descriptors are therefore interchangeable as map keys.
 */
package via;

import com.ibm.wala.types.Descriptor;

/**
 * A method descriptor (WALA's Descriptor): parameter types and return type.
 */
public final class TypeDescriptor {
    final Descriptor descriptor;

    public TypeDescriptor(Descriptor descriptor) {
        this.descriptor = descriptor;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof TypeDescriptor && descriptor.equals(((TypeDescriptor) o).descriptor);
    }

    @Override
    public int hashCode() {
        return descriptor.hashCode();
    }

    @Override
    public String toString() {
        return descriptor.toString();
    }
}
