package via;

import com.ibm.wala.types.TypeName;
import com.ibm.wala.core.util.strings.StringStuff;

/**
 * Converts class names as written in source ("a.b.C") to the internal form ("La/b/C").
 */
public final class TypeNames {

    private TypeNames() {
    }

    public static String toInternalName(String className) {
        return StringStuff.deployment2CanonicalTypeString(className);
    }

    public static TypeName of(String className) {
        return TypeName.string2TypeName(toInternalName(className));
    }

    public static TypeName fromString(String className) {
        return of(className);
    }
}
