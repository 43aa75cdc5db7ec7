/*
 * Wraps a WALA class and its repository as a loaded class, passing null for the third argument.
 */
package via;

import com.ibm.wala.classLoader.IClass;

/**
 * An array class.
 */
public final class IndexedSourceNode extends LoadedClass {

    IndexedSourceNode(IClass klass, ClassRepository repository) {
        super(klass, repository, null);
    }
}
