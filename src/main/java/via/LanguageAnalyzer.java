package via;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.function.Predicate;
import java.util.stream.Collectors;

public abstract class LanguageAnalyzer<V> {

    private static String superKeyword = "super";

    public final AnalysisContext3 options;
    public final LanguageParser resolverCache;

    public LanguageAnalyzer(AnalysisContext3 options,
                            LanguageParser resolverCache) {
        this.options = options;
        this.resolverCache = resolverCache;
    }

    /**
     * Synchronized so concurrent callers do not create parsers for a language at the same time.
     */
    public static synchronized LanguageAnalyzer<Method2> create(Language2 language,
                                                                         String rootPath,
                                                                         AnalysisContext3 options,
                                                                         LanguageParser resolverFactory,
                                                                         Predicate<File> sourceFilter) {
        switch (language) {
            case JavaScript:
                return new JavaScriptAnalyzer(options, resolverFactory, sourceFilter);
            case Python:
                PythonParser resolverCache;
                // Without a parser one is obtained for Python and the given options are ignored;
                // default options are used.
                if (resolverFactory == null) {
                    // there is no resolver yet for this language
                    resolverCache = (PythonParser) LanguageParser.forLanguage(Language2.Python);
                    return new PythonAnalyzer(rootPath, resolverCache);
                }
                resolverCache = (PythonParser) resolverFactory;
                // A null options value falls back to the two-argument constructor, which supplies
                // default options.
                if (options == null) {
                    return new PythonAnalyzer(rootPath, resolverCache);
                }
                return new PythonAnalyzer(rootPath, options, resolverCache);
            case DotNet:
                return new CSharpAnalyzer(rootPath, options, resolverFactory, sourceFilter);
            default:
                throw new UnsupportedOperationException("Unsupported language " + language);
        }
    }

    /**
     * Infers the scope object used in the given state.
     * @param target the target that this value resides in.
     * @param state the state to infer scope from
     */
    public abstract ScopedValueStore<V> inferScope(Method2 target, ScopedValueStore<V> state);

    /**
     * Infers the dependencies used in the given scoped value store.
     *
     * @param target the target that this value resides in
     * @param state the value store to infer dependencies from
     */
    public abstract ScopedValueStore<V> inferDependencies(Method2 target, ScopedValueStore<V> state);

    /**
     * Returns the dependency resolver for this language.
     */
    public abstract StateResolver<V> getSolver();

    /**
     * Creates a type resolver that can be used to construct a call graph.
     */
    public abstract TypeResolver<V> createTypeResolver();

    public abstract ScopedValueStore<V> newState();

    public abstract ScopedValueStore<V> newEmptyState();

    /**
     * Resolves the super relation of the given expression.
     * @param expression the expression
     * @param resolver the resolver that source is bound to
     * @return the super transformer that acts as a resolver
     */
    public abstract Transformer2<ScopedValueStore<V>> resolveSuper(Expression expression, ReferenceResolver<V> resolver);

    /**
     * Maps all known call arguments and returns the corresponding values.
     *
     * @param call the method invocation instruction to match arguments against
     * @param domain the callee
     * @param arguments the argument values matched from the state
     * @return a list of argument values matched to formal parameters
     */
    public abstract List<ParamBinding<V>> bindArguments(MethodNode domain, MethodInvocation2 call, List<Set<V>> arguments);

    /**
     * Returns true if the given method is to be included in the call graph.
     */
    public abstract boolean isVisible(Method2 method);

    /**
     * Applies a call to the given target in the given state.
     */
    public abstract void recordWsAccess(ScopedValueStore<V> state, CallSite instr, Method2 target);

    /**
     * Parses all files into a set of module nodes.
     */
    public Set<DirectoryNode> collectModuleSet() {
        // Every root file is parsed on each call; subclasses may cache the result.
        return getRoots().getFiles().stream().map(f -> findFile(f.getAbsolutePath())).collect(Collectors.toSet());
    }

    /**
     * Finds the given source file and returns its scope.
     * @param sourcePath the absolute path to the source.
     */
    public DirectoryNode findFile(String sourcePath) {
        return resolverCache.parse(sourcePath, false);
    }

    protected abstract FileSource getRoots();

    public abstract Set<V> callValues(MethodInvocation2 call, Method2 caller, ScopedValueStore<V> thisValues);

    /**
     * Produces one value set per positional argument, in argument order, so indices match the
     * call's argument list.
     */
    public final List<Set<V>> argumentValues(CallSite call, ScopedValueStore<V> state) {
        // Only method invocations are accepted; other call sites fail the assertion or the cast.
        assert call instanceof MethodInvocation2;
        MethodInvocation2 method = (MethodInvocation2) call;
        List<Set<V>> values = new ArrayList<>();
        for (Expression arg : method.arguments) {
            Set<V> val = resolveExpressionValues(arg, state);
            values.add(val);
        }
        return values;
    }

    /**
     * Subclasses override this to give special argument forms their own value rules.
     */
    protected Set<V> resolveExpressionValues(Expression arg, ScopedValueStore<V> state) {
        return getSolver().resolve(arg, state);
    }
}
