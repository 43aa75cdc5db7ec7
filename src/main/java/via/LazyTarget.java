package via;

import com.ibm.wala.classLoader.IMethod;

/**
 * A method whose SSA form is built once and kept until memory runs low.
 */
public class LazyTarget extends RouteTarget {

    public Object cache;

    LazyTarget(IMethod method, ClassRepository repository) {
        super(method, repository);
    }

    public final Object ir() {
        // Built on the first call and kept. Setting cache back to null makes the next call build
        // it again.
        if (cache == null) cache = Handler.CACHE.getIR(method, com.ibm.wala.ipa.callgraph.impl.Everywhere.EVERYWHERE);
        return cache;
    }
}
