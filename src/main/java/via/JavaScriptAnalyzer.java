/*
 * JavaScript analyzer over the files listed by JavaScriptCoreLib. It parses them through a
 * LanguageParser and lazily builds one ThisScopeResolver over the parsed set, then reuses both.
 * Arguments are bound with the base ArgumentMatcher, and an optional file filter decides which
 * methods appear in the call graph.
 */
package via;

import java.io.File;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.function.Predicate;
import java.util.stream.Collectors;

public final class JavaScriptAnalyzer extends TypeInferenceBase {

    /**
     * Default parser; the constructor replaces it when a non-null cache is passed.
     */
    private LanguageParser moduleResolver = LanguageParser.reload(Language2.JavaScript);
    private Set<DirectoryNode> cachedFiles;
    private ThisScopeResolver symbolResolver;
    private Predicate<File> fileFilter;

    public JavaScriptAnalyzer(AnalysisContext3 options, LanguageParser resolverCache, Predicate<File> fileFilter) {
        super(options, resolverCache, new PrototypeAwareAnalysisFactory());
        this.fileFilter = fileFilter;
        if (resolverCache != null) {
            this.moduleResolver = resolverCache;
        }
    }

    @Override
    public final TypeResolver<Method2> createTypeResolver() {
        return new HashSetResolver(getSolver());
    }

    @Override
    public final DirectoryNode findFile(String sourcePath) {
        // The core script file is parsed with the extra true flag; every other path uses the
        // one-argument parse.
        if (sourcePath.endsWith(JavaScriptCoreLib.scriptName)) {
            return moduleResolver.parse(sourcePath, true);
        }
        return moduleResolver.parse(sourcePath);
    }

    @Override
    public final List<ParamBinding<Method2>> bindArguments(MethodNode domain,
                                                          MethodInvocation2 call,
                                                          List<Set<Method2>> arguments) {
        ArgumentMatcher resolver = new ArgumentMatcher();
        return resolver.bindArguments(domain, call, arguments);
    }

    @Override
    protected final FileSource getRoots() {
        return JavaScriptCoreLib.instance;
    }

    @Override
    public final boolean isVisible(Method2 method) {
        // Directory nodes are always visible; other methods are tested by their path against the
        // filter, and with no filter everything is visible.
        if (method instanceof DirectoryNode) return true;
        if (fileFilter != null) {
            java.io.File root = new java.io.File(method.getPath());
            return fileFilter.test(root);
        }
        return true;
    }

    @Override
    public final Set<DirectoryNode> collectModuleSet() {
        // Parsed once and cached, so later calls return the same set.
        if (cachedFiles == null) {
            cachedFiles = JavaScriptCoreLib.instance.getFiles().stream().map(f -> findFile(f.getAbsolutePath())).collect(Collectors.toSet());
        }
        return cachedFiles;
    }

    @Override
    public final Set<Method2> callValues(MethodInvocation2 call, Method2 scope, ScopedValueStore<Method2> thisValues) {
        // Adds no extra call values for any call.
        return Collections.emptySet();
    }

    @Override
    protected final List<Method2> extraDependencies(Method2 scope) {
        return ThisScopeResolver.collectAncestors(scope);
    }

    @Override
    public final StateResolver<Method2> getSolver() {
        if (symbolResolver == null) {
            // Built on first use from the module set, which parses the core files if that has not
            // happened yet.
            symbolResolver = new ThisScopeResolver(collectModuleSet());
        }
        return symbolResolver;
    }
}
