package via;

import com.ibm.wala.classLoader.IMethod;
import com.ibm.wala.classLoader.SyntheticMethod;
import com.ibm.wala.core.util.strings.Atom;

/**
 * A method of the repository (WALA's IMethod).
 */
public class RouteTarget {

    public final IMethod method;
    public final ClassRepository repository;
    // A synthetic factory method, which gets a context per call site.
    public final boolean exact;

    RouteTarget(IMethod method, ClassRepository repository) {
        this.method = method;
        this.repository = repository;
        // Only synthetic factory methods are exact; every method read from a class file is not.
        this.exact = method instanceof SyntheticMethod && ((SyntheticMethod) method).isFactoryMethod();
    }

    /**
     * Whether the method was made up by the analysis rather than read from a class file.
     */
    public final boolean isResolvable() {
        return method.isWalaSynthetic();
    }

    /**
     * The owner, name and descriptor, as in "a.B.m(I)V".
     */
    public final String getMethodSignature() {
        return method.getSignature();
    }

    public final Atom getName() {
        return method.getName();
    }

    public final MethodRef getMethodRef() {
        // Builds a new wrapper on each call.
        return new MethodRef(method.getReference());
    }

    public final Resolution getResolution() {
        // Declaring class plus selector (name and descriptor); SourceNode.applyResolution looks
        // the method up again by the selector alone.
        return new Resolution(method.getDeclaringClass().getReference(), method.getSelector());
    }

    public final SourceNode getOwnerClass() {
        // The class is wrapped again through the repository on each call.
        return repository.wrap(method.getDeclaringClass());
    }

    public final SourceNode getDefinition() {
        // Same as getOwnerClass.
        return getOwnerClass();
    }

    public final ClassRepository getHierarchy() {
        return repository;
    }

    public final boolean isPrivate() {
        return method.isPrivate();
    }

    public final boolean isNative() {
        return method.isNative();
    }

    public final boolean isAbstract() {
        return method.isAbstract();
    }

    @Override
    public String toString() {
        // Prints the same text as getMethodSignature.
        return method.getSignature();
    }
}
