package via;

import com.ibm.wala.types.TypeReference;

/**
 * Types the bytecode names by their descriptor.
 */
public final class TypeRef {

    /**
     * The one shared wrapper of WALA's void type; equality goes by the wrapped reference.
     */
    public static final TypeReferences VOID = new TypeReferences(TypeReference.Void);

    private TypeRef() {
    }
}
