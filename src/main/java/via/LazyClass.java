package via;

import com.ibm.wala.classLoader.IClass;

/**
 * A class whose methods are looked up once and kept until memory runs low.
 */
public class LazyClass extends SourceNode {

    private java.util.Collection<RouteTarget> methods;

    LazyClass(IClass klass, ClassRepository repository) {
        super(klass, repository);
    }

    public final java.util.Collection<RouteTarget> cachedMethods() {
        // Filled on the first call and kept. After clearCache the next call looks the methods up
        // again.
        if (methods == null) methods = getMethods();
        return methods;
    }

    public final void clearCache() {
        methods = null;
    }
}
