package via;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import lorlerix.analysis.utils.AnalysisMetadata;
import lorlerix.analysis.utils.MessageCode;
import lorlerix.analysis.utils.PreciseAlgorithm;
import lorlerix.analysis.utils.ViaLogger;

/**
 * Builds class hierarchies and per-class call graphs whose entry points are the methods of a
 * class.
 */
public class EntryPointLoader {

    private boolean includePrivate = false;
    private boolean includeNative = false;
    public ClassRepository classHierarchy = null;
    public AnalysisScope scope = null;
    private Map<String, CallGraph> resultCache = new HashMap<>();
    private AnalysisMetadata metadata;
    private final ViaLogger logger = ViaLogger.getInstance();

    /**
     * Creates a loader without metadata; scope and class hierarchy are not initialized.
     */
    public EntryPointLoader() {

    }

    /**
     * @param includePrivate whether private methods may be used as entries
     * @param includeNative  whether private methods may be used as entries as well
     * @param metadata       receives the precise algorithm used for the call graph
     */
    public EntryPointLoader(boolean includePrivate, boolean includeNative, AnalysisMetadata metadata) {
        this.includePrivate = includePrivate;
        this.includeNative = includeNative;
        this.metadata = metadata;
    }

    /**
     * Builds the analysis scope and the class hierarchy on first use.
     *
     * @param classPath the path of class files
     * @return the class hierarchy
     */
    public final ClassRepository loadClassHierarchy(String classPath) {
        // Does nothing once a hierarchy exists, so a later classPath is ignored.
        try {
            if (this.classHierarchy == null) {
                try {
                    this.logger.log("start setting scope ... ");
                    this.scope = ScopeBuilder.build(classPath, null,
                            EntryPointLoader.class.getClassLoader());
                } catch (IOException e) {
                    // Closes jars already opened by the scope before reporting the failure.
                    CallGraphExporter.closeAllJars(scope);
                    throw new AnalysisException2("fail to set scope", e);
                }

                this.logger.log("end  setting scope");

                this.classHierarchy = DependencyHashes.cachedScopes(this.scope);
                this.logger.log("CHA number of classes = " + this.classHierarchy.classCount());
            }

            return this.classHierarchy;
        } catch (Throwable failure) {
            // Rethrows any failure, checked ones included, without wrapping it.
            throw sneakyThrow(failure);
        }
    }

    /**
     * Builds the call graph whose entry points are the methods of the given class,
     * and caches it per class.
     *
     * @return the call graph
     */
    public final CallGraph loadEntryPoints(String classPath, File agentDir) {
        try {
            // The hierarchy must already be loaded; the asserts check this only when assertions
            // are enabled.
            assert this.scope != null;

            assert this.classHierarchy != null;

            assert agentDir.exists();

            // The cache is keyed by the class name passed in, so a second call for the same class
            // reuses its graph.
            if (this.resultCache.containsKey(classPath)) {
                return this.resultCache.get(classPath);
            }

            Collection entries;
            // When the class is not found, or has no usable methods, the hierarchy is loaded from
            // agentDir (a no-op once one exists) and the lookup is repeated; if that still finds
            // only private or native methods, it retries including private ones.
            if (!isNotEmpty(entries = this.findEntryMethods(classPath, false))) {
                this.loadClassHierarchy(agentDir.getCanonicalPath());
                entries = this.findEntryMethods(classPath, false);
                if (entries != null && entries.isEmpty()) {
                    this.logger.log("Class " + classPath + " was loaded but all methods are either private, native or primordial.");
                    entries = this.findEntryMethods(classPath, true);
                }
            }

            if (!isNotEmpty(entries)) {
                // Always throws when no entry point is found.
                this.reportLoadFailure(classPath);
            }

            CallGraph callGraph = this.buildAnalysis(this.scope, this.classHierarchy, entries);
            this.resultCache.put(classPath, callGraph);
            return callGraph;
        } catch (Throwable failure) {
            throw sneakyThrow(failure);
        }
    }

    public final void reportLoadFailure(String className) {
        try {
            this.logger.log(MessageCode.EUA147 + ": Failed to load entry methods of class " + className);
            throw new AnalysisException2("Failed to load entry class: " + className);
        } catch (Throwable failure) {
            throw sneakyThrow(failure);
        }
    }

    private static boolean isNotEmpty(Collection<EntryPoint> entries) {
        return entries != null && !entries.isEmpty();
    }

    private CallGraph buildAnalysis(AnalysisScope scope, ClassRepository hierarchy, Iterable<EntryPoint> entries) {
        try {
            CallGraph callGraph = null;
            // With no entries, the call graph is null.
            if (entries.iterator().hasNext()) {
                AnalysisRequest request = new AnalysisRequest(entries);
                request.sensitivity = Sensitivity.NONE;
                request.cacheResults = true;
                AlgorithmResult builder = AnalysisFactory.create(request, new DefaultObserver(), hierarchy, scope);

                // Records which precise algorithm ran; metadata must be set, so the no-argument
                // constructor fails here.
                AlgorithmResult algorithmresult= (AlgorithmResult) builder;
                if(algorithmresult instanceof ZeroOneCfaResult) {
                    this.metadata.setPreciseAlgorithm(PreciseAlgorithm.ZERO_ONE_CFA);
                }else {
                    this.metadata.setPreciseAlgorithm(PreciseAlgorithm.UNKNOWN);
                }
                
               
                try {
                    callGraph = builder.compute(request, null);
                } catch (Throwable e) {
                    // Keeps only the message, so the original stack trace is lost.
                    throw new AnalysisException2(e.getMessage());
                }
            }

            return callGraph;
        } catch (Throwable failure) {
            throw sneakyThrow(failure);
        }
    }

    public final Set<RouteTarget> findClassMethods(String typeName) {
        Set methods;
        // Falls back to including private methods when none are public, or when the class is
        // missing.
        if ((methods = this.collectMethods(typeName, false)) == null || methods.isEmpty()) {
            methods = this.collectMethods(typeName, true);
        }

        return methods;
    }

    private Collection<EntryPoint> findEntryMethods(String typeName, boolean includePrivate) {
        Collection methods;
        return (methods = this.collectMethods(typeName, includePrivate)) != null ? (Collection<EntryPoint>)methods.stream().map(target -> new RouteEntryPoint((RouteTarget) target)).collect(Collectors.toSet()) : null;
    }

    private Set<RouteTarget> collectMethods(String typeName, boolean includePrivate) {
        Collection routeTargets = new ArrayList();
        String internalName = TypeNames.toInternalName(typeName);
        SourceNode parsed;
        // Only classes from the application loader are searched.
        if ((parsed = this.classHierarchy.findNode(TypeReferences.of(LoaderRef.APPLICATION, internalName))) != null) {
            Iterator itr = parsed.routeTargets().iterator();
            while (itr.hasNext()) {
                RouteTarget target = (RouteTarget) itr.next();
                // native methods are always skipped, private ones unless requested, and so are inherited
                // ones the class overrides (its own method is the entry, theirs is their class's)
                if((!shouldInclude(includePrivate) && target.isPrivate()) || target.isNative()
                        || !target.method.equals(parsed.klass.getMethod(target.method.getSelector()))) {
                    continue;
                }
                routeTargets.add(target);
            }
            // Primordial classes are dropped from the result.
            return (Set)routeTargets.stream().filter(target -> {
                if (!CallGraphExporter.isPrimordialClass((RouteTarget) target)) {
                    return true;
                }

                return false;
            }).collect(Collectors.toSet());
        } else {
            this.logger.log("Failed to load " + typeName + " with scope: \n" + this.classHierarchy.getScope().toString());
            // null means the class is missing, while an empty set means it was found but had no
            // eligible methods.
            return null;
        }
    }

    private boolean shouldInclude(boolean requested) {
        return this.includeNative || this.includePrivate || requested;
    }

    /**
     * Generic erasure lets a checked Throwable escape without being declared; the return value
     * exists only so callers can write "throw".
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
