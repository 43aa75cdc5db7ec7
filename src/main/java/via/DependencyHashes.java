package via;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import org.lorlerix.analysis.ar.nodes.ARType;

import com.ibm.wala.ipa.cha.ClassHierarchyException;
import com.ibm.wala.ipa.cha.ClassHierarchyFactory;

import lorlerix.analysis.utils.ViaLogger;


/**
 * Static helpers of the scope engine: paths, platform choices and name lookups in scopes.
 */
public final class DependencyHashes {

    /**
     * Read and written only inside the synchronized cachedScopes, under the class lock.
     */
    private static final Map<AnalysisScope, ClassRepository> hierarchies = new WeakHashMap<>();

    private DependencyHashes() {
    }

    public static String canonicalPath(File file) {
        try {
            return file.getCanonicalPath();
        } catch (IOException ex) {
            // The IOException is replaced; the message keeps only the path.
            throw new RuntimeException("Couldn't get canonical path for: " + file.getPath());
        }
    }

    public static boolean isWindows() {
        // Any os.name containing "win", in any letter case, counts as Windows.
        return System.getProperty("os.name").toLowerCase().contains("win");
    }

    public static <T> T pickByOs(T windows, T others) {
        return isWindows() ? windows : others;
    }

    /** the items of both collections, each once, in order */
    public static <T> List<T> concatLists(Collection<? extends T> a, Collection<? extends T> b) {
        // Each item keeps its first position: [a, b] and [b, c] give [a, b, c].
        Set<T> items = new LinkedHashSet<>(a);
        items.addAll(b);
        return new ArrayList<>(items);
    }

    /** the canonical path of a script; a relative one is taken from the working folder */
    public static String resolveScript(String script) {
        return canonicalPath(new File(script));
    }

    /** import paths use forward slashes on every platform */
    public static String normalize(String path) {
        // Every backslash becomes '/', so "a\b" gives "a/b".
        return path.replace("\\", "/");
    }

    /** whether name is an argument of the scope */
    public static boolean isOwnName(Method2 scope, String name) {
        return scope instanceof MethodNode && ((MethodNode) scope).getArguments().contains(name);
    }

    /** whether the scope declares that name */
    public static boolean declaresName(Method2 scope, String name) {
        return scope.declaresName(name);
    }

    /**
     * The nearest scope, from the given one outwards, that declares the name or takes it as an
     * argument; null when none does.
     */
    public static Method2 findDeclaringScope(Method2 scope, String name) {
        for (Method2 it = scope; it != null; it = it.getParent()) {
            // The innermost match wins, so an inner name hides an outer one of the same name.
            if (declaresName(it, name) || isOwnName(it, name)) {
                return it;
            }
        }
        return null;
    }

    /** the scope a name of the given scope stands for: its child scope of that name */
    public static Method2 findDefinition(Method2 scope, String name) {
        return scope.findByName(name);
    }

    /**
     * The nearest type, from the given one outwards, whose scope declares the name; null when none
     * does.
     */
    public static ARType cachedScopes( final ARType type, final String name ) {

        ARType it = type;
        while ( it != null ) {

            final Set<String> scope;
            scope = it.getScope();

            // A type without a scope is passed over; the walk goes on to its parent.
            if ( scope != null && scope.contains( name ) ) {
                return it;
            }

            it = it.getParent();
        }

        return null;
    }

    /**
     * The class hierarchy of a scope, built once per scope.
     */
    public static synchronized ClassRepository cachedScopes(AnalysisScope scope) throws AnalysisException2 {
        ClassRepository repository = hierarchies.get(scope);
        // Built at most once per scope while its entry stays in the map.
        if (repository == null) {
            ViaLogger.getInstance().log("start making cha ... ");
            try {
                repository = new ClassRepository(ClassHierarchyFactory.make(scope.scope), scope);
            } catch (ClassHierarchyException ex) {
                // The scope's jars are closed before the error is raised; nothing is cached, so a
                // later call tries again.
                CallGraphExporter.closeAllJars(scope);
                throw new AnalysisException2("fail to make cha", ex);
            } finally {
                // Logged whether or not building succeeded.
                ViaLogger.getInstance().log("end  making cha");
            }
            hierarchies.put(scope, repository);
        }
        return repository;
    }
}
