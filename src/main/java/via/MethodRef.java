/*
 * Wraps a WALA MethodReference as a value; the name is read once at construction, while the owner
 * type is wrapped anew on each call to getOwnerType.
 */
package via;

import com.ibm.wala.types.MethodReference;
import com.ibm.wala.core.util.strings.Atom;

/**
 * A method named by its owner type, name and descriptor (WALA's MethodReference).
 */
public final class MethodRef {

    public final Atom name;
    public final MethodReference reference;

    MethodRef(MethodReference reference) {
        this.reference = reference;
        this.name = reference.getName();
    }

    public final TypeReferences getOwnerType() {
        return new TypeReferences(reference.getDeclaringClass());
    }

    public final String getSignature() {
        return reference.getSignature();
    }

    /**
     * Equality and hashing defer to the wrapped reference, so wrappers of equal references act as
     * one map key.
     */
    @Override
    public boolean equals(Object o) {
        return o instanceof MethodRef && reference.equals(((MethodRef) o).reference);
    }

    @Override
    public int hashCode() {
        return reference.hashCode();
    }

    @Override
    public String toString() {
        return reference.toString();
    }
}
