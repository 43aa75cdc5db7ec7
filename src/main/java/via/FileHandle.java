package via;

import com.ibm.wala.classLoader.IClassLoader;
import com.ibm.wala.types.ClassLoaderReference;

/**
 * The loader of a class hierarchy that script files are loaded into.
 */
public final class FileHandle {

    public final IClassLoader loader;

    FileHandle(IClassLoader loader) {
        this.loader = loader;
    }

    /**
     * This delegates to the held loader, so the reference always belongs to that loader.
     */
    public ClassLoaderReference getReference() {
        return loader.getReference();
    }
}
