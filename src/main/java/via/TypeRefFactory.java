package via;

import com.ibm.wala.core.util.shrike.ShrikeUtil;
import com.ibm.wala.types.ClassLoaderReference;

public final class TypeRefFactory {

    private TypeRefFactory() {
    }

    /**
     * The type of a bytecode type descriptor, as the loader looks it up.
     */
    public static TypeReferences create(ClassLoaderReference loader, String descriptor) {
        return new TypeReferences(ShrikeUtil.makeTypeReference(loader, descriptor));
    }
}
