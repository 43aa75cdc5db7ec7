package via;

import com.ibm.wala.classLoader.IClass;

/**
 * A class of the repository together with where it was loaded from.
 */
public class LoadedClass extends SourceNode {

    public final Object origin;

    /**
     * The origin is kept as given. This class never reads or checks it.
     */
    LoadedClass(IClass klass, ClassRepository repository, Object origin) {
        super(klass, repository);
        this.origin = origin;
    }
}
