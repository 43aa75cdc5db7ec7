package via;

import com.ibm.wala.types.TypeName;
import com.ibm.wala.core.util.strings.ImmutableByteArray;
import com.ibm.wala.core.util.strings.StringStuff;

/**
 * Converts class names as written in source ("a.b.C") to the internal form ("La/b/C").
 */
public final class TypeNames {

    private TypeNames() {
    }

    public static String toInternalName(String className) {
        // Example: "a.b.C" gives "La/b/C".
        return StringStuff.deployment2CanonicalTypeString(className);
    }

    public static TypeName of(String className) {
        // WALA interns type names, so equal names give the same instance.
        return TypeName.string2TypeName(toInternalName(className));
    }

    public static TypeName fromString(String className) {
        // Same as of.
        return of(className);
    }

    /** the class part of the type name in bytes begin..end ("C" of "[La/b/C") */
    public static Utf8Name simpleName(Utf8Name name, int begin, int end) {
        // begin..end is a byte range within name; WALA takes a start and a length, hence end -
        // begin.
        ImmutableByteArray simple = StringStuff.parseForClass(new ImmutableByteArray(name.bytes), begin, end - begin);
        return new Utf8Name(simple.substring(0, simple.length()));
    }

    /** the package part ("a/b" of "[La/b/C"), null for none */
    public static Utf8Name outerName(Utf8Name name, int begin, int end) {
        ImmutableByteArray outer = StringStuff.parseForPackage(new ImmutableByteArray(name.bytes), begin, end - begin);
        // Null when the name has no package part.
        return outer == null ? null : new Utf8Name(outer.substring(0, outer.length()));
    }

    /** the array markers, three bits each, innermost last */
    public static int flags(Utf8Name name, int begin, int end) {
        // Uses the same byte range as simpleName.
        return StringStuff.parseForArrayDimensionality(new ImmutableByteArray(name.bytes), begin, end - begin);
    }

    /** whether the innermost element type is primitive */
    public static boolean hasFlags(Utf8Name name, int begin, int end) {
        return StringStuff.classIsPrimitive(new ImmutableByteArray(name.bytes), begin, end - begin);
    }
}
