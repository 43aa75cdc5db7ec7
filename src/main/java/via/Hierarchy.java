/*
 * Builds a WALA class hierarchy from the scope's inner scope and the given loader map, then hands
 * it with the scope to ClassRepository; a build failure reaches callers as this package's checked
 * HierarchyException.
 */
package via;

import java.util.Map;

import com.ibm.wala.ipa.cha.ClassHierarchyException;
import com.ibm.wala.ipa.cha.ClassHierarchyFactory;
import com.ibm.wala.ipa.cha.IClassHierarchy;
import com.ibm.wala.util.MonitorUtil.IProgressMonitor;

/**
 * The class hierarchy of a scope, built with the given loaders.
 */
public final class Hierarchy extends ClassRepository {

    public Hierarchy(AnalysisScope scope, ClassSourceMap loaders, IProgressMonitor monitor, Map<?, ?> cache) throws HierarchyException {
        // The hierarchy is built in a static helper because the super call must come first in the
        // constructor, so no instance code can run before it.
        super(make(scope, loaders, monitor), scope);
    }

    private static IClassHierarchy make(AnalysisScope scope, ClassSourceMap loaders, IProgressMonitor monitor) throws HierarchyException {
        try {
            return ClassHierarchyFactory.make(scope.scope, loaders, monitor);
        } catch (ClassHierarchyException e) {
            // Message and cause are kept, so the WALA failure still shows in the stack trace.
            throw new HierarchyException(e.getMessage(), e);
        }
    }
}
