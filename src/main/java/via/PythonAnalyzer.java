/*
 * Python analyzer that parses modules relative to a root module name and resolves symbols through
 * a lazily built NamedDeclarationResolver. Arguments are bound by a VarargsItemsMapper that is
 * given the first WSCollection declaration found in the parsed modules. Unpacked arguments resolve
 * to the items stored in WSCollection values.
 */
package via;

import java.util.Collection;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

public final class PythonAnalyzer extends TypeInferenceBase {

    private final String moduleName;
    private PythonParser pythonModule;
    private NamedDeclarationResolver symbolResolverCache;

    public PythonAnalyzer(String rootDir, PythonParser resolver) {
        // The two-argument form starts from a fresh AnalysisContext3.
        this(rootDir, new AnalysisContext3(), resolver);
    }

    public PythonAnalyzer(String moduleName, AnalysisContext3 options, PythonParser resolverCache) {
        super(options, resolverCache);
        this.moduleName = moduleName;
        this.pythonModule = resolverCache;
    }

    @Override
    public final DirectoryNode findFile(String sourcePath) {
        return pythonModule.parseWithRoot(sourcePath, moduleName);
    }

    @Override
    public final TypeResolver<Method2> createTypeResolver() {
        return new CallAndNewSymbols(getSolver());
    }

    @Override
    public final List<ParamBinding<Method2>> bindArguments(MethodNode domain,
                                                          MethodInvocation2 call,
                                                          List<Set<Method2>> arguments) {
        // Each call scans the parsed modules for a WSCollection child; if none has one, the mapper
        // receives null.
        VarargsItemsMapper argumentResolver = new VarargsItemsMapper(collectModuleSet()
                .stream().map(module -> module.findChild("WSCollection"))
                .filter(Objects::nonNull).findFirst().orElse(null));
        return argumentResolver.bindArguments(domain, call, arguments);
    }

    @Override
    protected final FileSource getRoots() {
        return PythonCoreLib.instance;
    }

    @Override
    protected final Set<Method2> resolveExpressionValues(Expression arg, ScopedValueStore<Method2> state) {
        // For an unpacked collection holding items 1 and 2, the result is the union of the "items"
        // values of each resolved WSCollection, so {1, 2}; other resolved values add nothing.
        if (arg instanceof UnpackArgument2) {
            // an unpacked collection contributes the values of its items
            TextNode collection = (TextNode) ((UnpackArgument2) arg).expression;
            return getSolver().resolveCallTarget(collection, state).stream()
                    .filter(value -> value.getName().equals("WSCollection"))
                    .map(value -> state.getValues(value, "items"))
                    .flatMap(Collection::stream).collect(Collectors.toSet());
        }
        return super.resolveExpressionValues(arg, state);
    }

    @Override
    public final boolean isVisible(Method2 method) {
        // Any method that is not a ProcedureScope is visible.
        if (!(method instanceof ProcedureScope)) return true;
        throw null;
    }

    @Override
    public final StateResolver<Method2> getSolver() {
        // Created once from the module set and reused.
        if (symbolResolverCache == null) {
            symbolResolverCache = new NamedDeclarationResolver(collectModuleSet());
        }
        return symbolResolverCache;
    }
}
