/*
 * Adapts a WALA class hierarchy to this package's wrapper types. Lookups by type or method
 * reference go to the hierarchy, and each result passes through wrap, which caches one wrapper per
 * class or method in concurrent maps. The type lookup aliases all share findNode, and the iterator
 * wraps classes lazily as they are walked. The scope is only kept so getScope can return it.
 */
package via;

import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import com.ibm.wala.classLoader.IClass;
import com.ibm.wala.classLoader.IClassLoader;
import com.ibm.wala.classLoader.IMethod;
import com.ibm.wala.classLoader.ShrikeCTMethod;
import com.ibm.wala.classLoader.ShrikeClass;
import com.ibm.wala.ipa.cha.IClassHierarchy;
import com.ibm.wala.types.TypeReference;

/**
 * The classes of an analysis scope and their subtype relation; WALA's class hierarchy does the
 * work. Each class and method is wrapped once, so wrappers compare by identity of what they wrap.
 */
public class ClassRepository implements Iterable<SourceNode> {

    public final IClassHierarchy cha;
    private final AnalysisScope scope;
    /**
     * Keyed by WALA class; computeIfAbsent on a ConcurrentHashMap creates at most one wrapper per
     * key even under concurrent lookups, which keeps identity comparisons of wrappers valid.
     */
    private final Map<IClass, SourceNode> classes = new ConcurrentHashMap<>();
    private final Map<IMethod, RouteTarget> methods = new ConcurrentHashMap<>();

    public ClassRepository(IClassHierarchy cha, AnalysisScope scope) {
        this.cha = cha;
        this.scope = scope;
    }

    final SourceNode wrap(IClass klass) {
        if (klass == null) return null;
        // Arrays get IndexedSourceNode, classes read from class files get ClassSource with a
        // readable constant pool, and any other class gets LoadedClass with no origin; a null
        // class gives null so failed lookups pass straight through.
        return classes.computeIfAbsent(klass, k -> k.isArrayClass() ? new IndexedSourceNode(k, this) : k instanceof ShrikeClass ? new ClassSource((ShrikeClass) k, this) : new LoadedClass(k, this, null));
    }

    final RouteTarget wrap(IMethod method) {
        if (method == null) return null;
        // Methods read from class files become MethodTarget, and every other method a plain
        // RouteTarget.
        return methods.computeIfAbsent(method, m -> m instanceof ShrikeCTMethod ? new MethodTarget((ShrikeCTMethod) m, this) : new RouteTarget(m, this));
    }

    public final SourceNode findNode(TypeReferences type) {
        return wrap(cha.lookupClass(type.reference));
    }

    public final SourceNode findSourceNode(TypeReferences type) {
        return findNode(type);
    }

    public final SourceNode lookupClass(TypeReferences type) {
        return findNode(type);
    }

    public final SourceNode resolveTo(TypeReferences type) {
        return findNode(type);
    }

    /**
     * The loader of the kind, or null when the hierarchy has none.
     */
    public final FileHandle get(ReferenceKind kind) {
        IClassLoader loader = cha.getLoader(kind.reference);
        return loader == null ? null : new FileHandle(loader);
    }

    public final SourceNode findClass(TypeReferences type) {
        return findNode(type);
    }

    /**
     * The class the allocation site makes.
     */
    public final SourceNode resolve(CallGraphNode3 node, CallGraphEdge edge) {
        // The class comes from the declared type of the edge's allocation site; a type the
        // hierarchy lacks gives null.
        return wrap(cha.lookupClass(edge.site.getDeclaredType()));
    }

    public final RouteTarget findMethod(MethodRef method) {
        return wrap(cha.resolveMethod(method.reference));
    }

    /**
     * The concrete methods a virtual call of the given method may reach.
     */
    public final Collection<RouteTarget> getImplementations(MethodRef method) {
        // Collecting into a set drops duplicates, and since each method has exactly one wrapper,
        // each target appears once.
        return cha.getPossibleTargets(method.reference).stream().map(this::wrap).collect(Collectors.toSet());
    }

    public final Collection<SourceNode> getImplementors(TypeReference type) {
        return cha.getImplementors(type).stream().map(this::wrap).collect(Collectors.toSet());
    }

    public final Collection<SourceNode> getDirectSubclasses(SourceNode node) {
        // A list keeps the hierarchy's order of subclasses instead of deduplicating them.
        return cha.getImmediateSubclasses(node.klass).stream().map(this::wrap).collect(Collectors.toList());
    }

    public final int classCount() {
        return cha.getNumberOfClasses();
    }

    public final AnalysisScope getScope() {
        return scope;
    }

    @Override
    public final Iterator<SourceNode> iterator() {
        // Each call to next wraps on demand, so walking the repository fills the class cache as it
        // goes.
        Iterator<IClass> it = cha.iterator();
        return new Iterator<SourceNode>() {
            @Override
            public boolean hasNext() {
                return it.hasNext();
            }

            @Override
            public SourceNode next() {
                return wrap(it.next());
            }
        };
    }
}
