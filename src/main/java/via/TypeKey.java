/*
 * Value key that compares and hashes on three parts: references, name and descriptor.
 */
package via;

/**
 * Key over references, name and descriptor.
 */
public final class TypeKey {
    final TypeReferences references;
    final TypeName name;
    final TypeDescriptor descriptor;

    TypeKey(TypeReferences references, TypeName name, TypeDescriptor descriptor) {
        this.references = references;
        this.name = name;
        this.descriptor = descriptor;
    }

    @Override
    public final int hashCode() {
        // Distinct prime weights on the first two parts make swapped component hashes give
        // different sums.
        return 7001 * references.hashCode() + 7013 * name.hashCode() + descriptor.hashCode();
    }

    @Override
    public final boolean equals(Object o) {
        // Precondition: o is a non-null TypeKey. The assert checks this only when assertions are
        // enabled; otherwise any other argument fails at the cast or at field access.
        assert o != null && this.getClass().equals(o.getClass());
        TypeKey key = (TypeKey) o;
        return this.references.equals(key.references)
                && this.name.equals(key.name)
                && this.descriptor.equals(key.descriptor);
    }
}
