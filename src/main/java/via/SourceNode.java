package via;

import java.util.Collection;
import java.util.stream.Collectors;

import com.ibm.wala.classLoader.IClass;
import com.ibm.wala.classLoader.IClassLoader;
import com.ibm.wala.types.TypeName;
import com.ibm.wala.types.TypeReference;

/**
 * A class of the repository (WALA's IClass).
 */
public class SourceNode implements ClassInfo2 {

    public final IClass klass;
    public final ClassRepository repository;
    private final Object source;

    SourceNode(IClass klass, ClassRepository repository) {
        this.klass = klass;
        this.repository = repository;
        // A class node has no script source.
        this.source = null;
    }

    /**
     * A JavaScript script: its parsed code, or its file when it could not be parsed.
     */
    SourceNode(Object source) {
        // With no class or repository, the class methods below throw NullPointerException on a
        // script node.
        this.klass = null;
        this.repository = null;
        this.source = source;
    }

    public final Object getSource() {
        return source;
    }

    /**
     * getClassName, getName and getDescriptor all return the same WALA type name.
     */
    public final TypeName getClassName() {
        return klass.getName();
    }

    public final TypeName getName() {
        return klass.getName();
    }

    public final TypeName getDescriptor() {
        return klass.getName();
    }

    public final TypeReference getReference() {
        return klass.getReference();
    }

    public final IClassLoader getClassLoader() {
        return klass.getClassLoader();
    }

    public final boolean isInterface() {
        return klass.isInterface();
    }

    public final boolean isAbstract() {
        return klass.isAbstract();
    }

    public final SourceNode getSuperclass() {
        // Passes WALA's superclass to the repository's wrap as it is, including null.
        return repository.wrap(klass.getSuperclass());
    }

    /**
     * The classes that extend or implement this one directly.
     */
    public final Collection<SourceNode> getDependents() {
        // Interfaces are looked up by type reference, classes by this node.
        return klass.isInterface() ? repository.getImplementors(klass.getReference()) : repository.getDirectSubclasses(this);
    }

    /**
     * The methods declared by this class.
     */
    public final Collection<RouteTarget> getMethods() {
        // A fresh list on each call, with every WALA method wrapped through the repository.
        return klass.getDeclaredMethods().stream().map(repository::wrap).collect(Collectors.toList());
    }

    public final Collection<RouteTarget> getTargets() {
        // Same as getMethods.
        return getMethods();
    }

    /**
     * The methods declared by this class and inherited from its supertypes.
     */
    public final Collection<RouteTarget> getAllMethods() {
        // A fresh list on each call; it includes inherited methods, unlike getMethods.
        return klass.getAllMethods().stream().map(repository::wrap).collect(Collectors.toList());
    }

    public final Collection<RouteTarget> routeTargets() {
        // routeTargets and getRouteTargets both equal getAllMethods.
        return getAllMethods();
    }

    public final Collection<RouteTarget> getRouteTargets() {
        return getAllMethods();
    }

    /**
     * The method of this class that the resolution's selector names, or null.
     */
    public final RouteTarget applyResolution(Resolution resolution) {
        // Only the selector is used; the class in the resolution is not checked against this one.
        return repository.wrap(klass.getMethod(resolution.selector));
    }

    @Override
    public String toString() {
        return klass.toString();
    }
}
