package via;

import com.ibm.wala.types.Selector;

/**
 * The methods of script functions: a function is a class whose body is its method "do".
 */
public final class Resolutions {

    /**
     * The body of a function.
     */
    public static final Resolution RESOLVED = new Resolution(null, Selector.make("do()LRoot;"));

    private Resolutions() {
    }

    /**
     * The body of the function of the type.
     */
    public static Resolution fromReference(TypeReferences type) {
        // Same selector as RESOLVED with the type's reference as owner, so it equals RESOLVED only
        // when that reference is null.
        return new Resolution(type.reference, RESOLVED.selector);
    }
}
