/*
 * Pairs a name with a descriptor, rejects nulls for either, and compares and hashes on both.
 */
package via;

/**
 * A name-and-descriptor pair.
 */
public final class NameAndDescriptor {
    public final TypeName name;
    public final TypeDescriptor descriptor;

    public NameAndDescriptor(TypeName name, TypeDescriptor descriptor) {
        this.name = name;
        this.descriptor = descriptor;
        // The checks run after the fields are assigned; a null for either argument throws
        // IllegalArgumentException before the object escapes.
        if(name==null)throw new IllegalArgumentException("null name");
        if(descriptor==null)throw new IllegalArgumentException("null descriptor");
    }

    @Override
    public final boolean equals(Object o) {
        if(o instanceof NameAndDescriptor) {
            NameAndDescriptor key = (NameAndDescriptor) o;
            return this.name.equals(key.name) && this.descriptor.equals(key.descriptor);
        } else return false;
    }

    @Override
    public final int hashCode() {
        // Weights the name by 19 so a name and a descriptor hash differently from the same hashes
        // added plainly.
        return 19 * name.hashCode() + descriptor.hashCode();
    }

    @Override
    public final String toString() {
        // No separator between the parts, so the name's text runs straight into the descriptor's.
        return name.toString()+descriptor.toString();
    }
}
