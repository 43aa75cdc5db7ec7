/*
 * Pairs a WALA type reference with its type name, which is taken from the reference when the
 * object is built, so the two always agree. The static factories turn a loader and a name into a
 * reference through TypeReference.findOrCreate. The name may be an internal string, a TypeName or
 * an interned type. Equality and hashing look only at the reference.
 */
package via;

import com.ibm.wala.types.ClassLoaderReference;
import com.ibm.wala.types.TypeName;
import com.ibm.wala.types.TypeReference;

/**
 * A class name together with the loader it is looked up through (WALA's TypeReference).
 */
public final class TypeReferences {

    public final TypeName name;
    public final TypeReference reference;

    TypeReferences(TypeReference reference) {
        this.reference = reference;
        // name is derived from reference, so it needs no part in equals or hashCode.
        this.name = reference.getName();
    }

    public static TypeReferences of(LoaderRef loader, String internalName) {
        return of(loader, TypeName.string2TypeName(internalName));
    }

    public static TypeReferences of(LoaderRef loader, TypeName name) {
        return new TypeReferences(TypeReference.findOrCreate(loader.reference, name));
    }

    public static TypeReferences of(ReferenceKind loader, InternedType name) {
        // The interned type goes through its text, so that text must be in the internal form that
        // string2TypeName parses.
        return new TypeReferences(TypeReference.findOrCreate(loader.reference, TypeName.string2TypeName(name.toString())));
    }

    /**
     * Same result as fromReference with the same arguments.
     */
    public static TypeReferences of(ClassLoaderReference loader, String internalName) {
        return fromReference(loader, internalName);
    }

    public static TypeReferences fromReference(ClassLoaderReference loader, String internalName) {
        return new TypeReferences(TypeReference.findOrCreate(loader, internalName));
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof TypeReferences && reference.equals(((TypeReferences) o).reference);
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
