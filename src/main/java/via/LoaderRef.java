package via;

import com.ibm.wala.types.ClassLoaderReference;
import com.ibm.wala.core.util.strings.Atom;

/**
 * Names a class loader of the analysis scope; the WALA loader reference it stands for does the
 * lookups.
 */
public final class LoaderRef {

    /**
     * These three are the only instances because the constructor is private, so they can be
     * compared by identity.
     */
    public static final LoaderRef PRIMORDIAL = new LoaderRef(ClassLoaderReference.Primordial);
    public static final LoaderRef EXTENSION = new LoaderRef(ClassLoaderReference.Extension);
    public static final LoaderRef APPLICATION = new LoaderRef(ClassLoaderReference.Application);

    public final Atom name;
    public final ClassLoaderReference reference;

    private LoaderRef(ClassLoaderReference reference) {
        this.reference = reference;
        // The name is read once from the reference, so the two always agree.
        this.name = reference.getName();
    }

    @Override
    public String toString() {
        return reference.toString();
    }
}
