package via;

import java.util.Collection;

import com.ibm.wala.classLoader.Module;
import com.ibm.wala.types.ClassLoaderReference;
import com.ibm.wala.util.config.SetOfClasses;

/**
 * The jars and class directories to analyse, per loader (WALA's AnalysisScope).
 */
public final class AnalysisScope {

    /**
     * Public so callers can reach WALA scope features this wrapper doesn't expose.
     */
    public final com.ibm.wala.ipa.callgraph.AnalysisScope scope;
    // The classes left out of the scope.
    public final SetOfClasses classPath;

    /**
     * Package-private: only code of this package wraps a WALA scope.
     */
    AnalysisScope(com.ibm.wala.ipa.callgraph.AnalysisScope scope) {
        this.scope = scope;
        this.classPath = scope.getExclusions();
    }

    public final Collection<ClassLoaderReference> getNodes() {
        return scope.getLoaders();
    }

    public final Collection<Module> modulesOf(ClassLoaderReference loader) {
        return scope.getModules(loader);
    }

    @Override
    public String toString() {
        return scope.toString();
    }
}
