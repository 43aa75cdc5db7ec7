/*
 * Gives each distinct combination of outer name, simple name and flag word a single canonical
 * object, so types can be compared with ==. The factory methods turn UTF-8 names, strings, or
 * package and class names into a TypeKeyData and pass it through the synchronized intern table.
 * getArrayType, getElementType and asNonArray take the same path after computing a new flag word.
 * Entries are never removed, so the table only grows.
 */
package via;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * An interned java type.
 * <p>
 * Instances are kept in a global table keyed by their {@link TypeKeyData}, so equal keys always
 * yield the same instance.
 */
public final class InternedType implements Serializable {
    /**
     * LinkedHashMap keeps keys in first-interned order; all access goes through intern, under the
     * class lock.
     */
    private static final Map<TypeKeyData, InternedType> internTable = new LinkedHashMap<>();
    public final TypeKeyData key;

    /**
     * Look-up and insert happen under one class-level lock, so two threads interning equal keys
     * get the same instance. Because TypeKeyData compares names with ==, keys match only when they
     * share the same TypeName objects.
     */
    private static synchronized InternedType intern(TypeKeyData data) {
        final InternedType old;
        if (null == (old = internTable.get(data))) {
            final InternedType fresh = new InternedType(data);
            internTable.put(data, fresh);
            return fresh;
        }
        else return old;
    }

    public static InternedType fromRange(Utf8Name name, int begin, int end) {
        final TypeName simpleName = TypeName.of(TypeNames.simpleName(name, begin, end));
        final Utf8Name outerUtf8;
        final TypeName outerName = (null == (outerUtf8 = TypeNames.outerName(name, begin, end)))
                ? null : TypeName.of(outerUtf8);
        int flags = TypeNames.flags(name, begin, end);

        // When hasFlags is true the raw value is re-encoded: 0 becomes -1, and for example 1
        // becomes 4 | (1 << 3) = 12. Otherwise the raw value is kept as is.
        if(TypeNames.hasFlags(name,begin, end)) {
            if (flags==0)
                flags=-1;
            else flags = (4 | (flags << 3));
        }

        return intern(new TypeKeyData(outerName, simpleName, flags, (byte) 0));
    }

    public static InternedType fromName(Utf8Name name) {
        if (null == name) throw new IllegalArgumentException("name is null");
        // Covers the whole byte array, from 0 to its length.
        return fromRange(name, 0, name.bytes.length);
    }

    public static InternedType parse(String text)
    {
        return fromName(Utf8Name.of(text));
    }

    private static InternedType create(TypeName outer, TypeName simple, int flags)
    {
        return intern(new TypeKeyData(outer, simple, flags, (byte) 0));
    }

    private InternedType(TypeKeyData key) { this.key = key; }

    /**
     * Tests whether the two types are identical.
     * @param o The object to test
     * @return true iff the specified type is this interned type.
     */
    @Override
    public final boolean equals(Object o) {
        // Identity is enough because interning yields one instance per key; hashCode still follows
        // the key.
        if (this==o) return true;
        else return false;
    }

    /**
     * The hashcode of the key.
     * @return the hash value
     */
    @Override
    public final int hashCode() { return key.hashCode();  }

    @Override
    public final String toString() { return key.toString(); }

    public static InternedType fromText(String s)
    {
        if (null == s) throw new IllegalArgumentException("s is null");
        else
        {
            // String.getBytes() uses the platform default charset.
            byte[] bytes = s.getBytes();
            Utf8Name name = new Utf8Name(bytes);
            return InternedType.fromName(name);
        }
    }

    public static InternedType fromPackageAndClass(String packageName, String className)
    {
        TypeName pkg = TypeName.of(packageName);     // could be null
        TypeName klazz = TypeName.of(className);

        // Both names are checked after TypeName.of, so a null result for either argument is
        // rejected; the key gets flag word 0.
        if (null == pkg) throw new IllegalArgumentException("null packageName");
        if (null == klazz) throw new IllegalArgumentException("null className");
        else
        {
            TypeKeyData tk = new TypeKeyData(pkg, klazz, 0, (byte) 0);
            return InternedType.intern(tk);
        }
    }

    public final InternedType getElementType() {
        int masknew;
        // Reverses getArrayType. With low bits 4, the next level sits from bit 6 up: 76 >> 6 = 1
        // gives 4 | 8 = 12, and 12 >> 6 = 0 gives -1. Otherwise one 3-bit group is dropped, for
        // example 9 >> 3 = 1 and 1 >> 3 = 0.
        if ((this.key.flags & 0x7) == 4)
        {
            int nested = this.key.flags >> 6;
            if (nested == 0) masknew = -1; else masknew = 4 | (nested << 3);
        }
        else masknew = this.key.flags >> 3;
        return create(this.key.outer, this.key.simple, masknew);
    }

    /**
     * Gets the array type for this type.
     *
     * @return the array interned type.
     */
    public final InternedType getArrayType() {
        final InternedType self = this;
        final int adj;
        // Adds one 3-bit group of value 1. Worked values: -1 gives 0xc = 12; 12 (low bits 4) gives
        // 4 | ((8 | 1) << 3) = 76; 0 gives 1; 1 gives 1 | 8 = 9. Shift binds tighter than |, so
        // only the masked part is shifted.
        if (self.key.flags == -1)
            adj = 0xc;
        else if ((self.key.flags & 0x7) == 4)
            adj = (4 | ((self.key.flags & ~0x7) | 1) << 3);
        else adj = 1 | (self.key.flags << 3);
        return create(self.key.outer, self.key.simple, adj);
    }

    /**
     * False for both -1 and 0, the two flag words asNonArray produces.
     */
    public final boolean isSortPositive(){  return this.key.flags > 0; }

    public final boolean isSentinel() { return this.key.flags == -1; }

    public final InternedType asNonArray() {
        // Keeps the two families apart: -1 and words with low bits 4 map to -1, all others map to
        // 0, so 76 becomes -1 and 9 becomes 0.
        return create(this.key.outer, this.key.simple,
                (this.key.flags == -1 || (this.key.flags & 0x7) == 4) ? -1 : 0);
    }
}
