/*
 * The Python-specific analysis context and loader. The runtime library files are parsed lazily on
 * first need and cached. Every parsed file's canonical path is recorded, so imports and types can
 * be checked as already loaded. Import and call decisions are delegated to the invocation filter,
 * calls on instances resolve through their class's __call__ methods, and arguments bind to
 * parameters by position. initialize only forces the runtime files to load.
 */
package via;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import lombok.SneakyThrows;

import org.lorlerix.analysis.AnalysisNode;
import org.lorlerix.analysis.AnalysisState;
import org.lorlerix.analysis.Transformer;
import org.lorlerix.analysis.ar.nodes.ARFile;
import org.lorlerix.analysis.ar.nodes.ARInvocation;
import org.lorlerix.analysis.ar.nodes.ARMethod;
import org.lorlerix.analysis.ar.nodes.ARType;
import org.lorlerix.analysis.ar.nodes.Import;
import org.lorlerix.analysis.ar.nodes.MethodInvocation;
import org.lorlerix.analysis.ar.nodes.TypeInstance;
import org.lorlerix.analysis.ar.nodes.UnpackArgument;
import org.lorlerix.analysis.types.analysis.TypeAnalysisState;

/**
 * The Python analysis context: files are parsed with the Python parser, the runtime model
 * (python_core) is visible from every file, arguments bind to parameters by position with the rest
 * going to the varargs parameter, and a constructor returns its class.
 */
public final class DefaultTypeResolver extends LanguageAnalysis implements AnalysisContext.Loader {
    private static final String SUPER_KEYWORD = "super";
    private static final String CALL_METHOD = "__call__";

    private final String name;
    private final PythonFileParser parser;
    /**
     * Holds canonical paths, so the same file reached through different path spellings counts
     * once.
     */
    private final Set<String> loadedFiles = new HashSet<>();
    /**
     * Null until first requested; after that it stays fixed for the object's life.
     */
    private Set<ARFile> runtimeFiles;

    public DefaultTypeResolver(String name, PythonFileParser parser) {
        this(name, new AcceptAllFilter(), parser);
    }

    public DefaultTypeResolver(String name, InvocationFilter filter, PythonFileParser parser) {
        super(filter, new NonClassTransformerFactory());
        this.name = name;
        this.parser = parser;
    }

    @Override
    protected Set<ARFile> getSourceFiles() {
        // Each runtime file is parsed through loadFile, which also marks it loaded, so later
        // imports of those files see them as already loaded.
        if (runtimeFiles == null) {
            runtimeFiles = PythonCoreLib.instance.getFiles().stream()
                    .map(f -> loadFile(f.getPath()))
                    .collect(Collectors.toSet());
        }
        return runtimeFiles;
    }

    @Override
    public String getSuperKeyword() {
        return SUPER_KEYWORD;
    }

    @Override
    public void initialize() {
        getSourceFiles();
    }

    @Override
    public AnalysisState emptyState() {
        return createEmptyState();
    }

    @Override
    public Transformer transformerFor(AnalysisNode node) {
        return createTransformer(node);
    }

    @Override
    public Loader loader() {
        return this;
    }

    @Override
    public boolean shouldLoad(TypeAnalysisState state, Import imp) {
        return getFilter().acceptsImport(state, imp);
    }

    @Override
    public boolean isLoaded(Import imp) {
        // An import with no resolved file path is never counted as loaded.
        return imp.getImportedFilepath() != null && loadedFiles.contains(PathNormalizer.canonicalPathOf(imp.getImportedFilepath()));
    }

    @Override
    public boolean isLoaded(ARType type) {
        String path = type.getARFile().getFilepath();
        return path != null && loadedFiles.contains(PathNormalizer.canonicalPathOf(path));
    }

    /**
     * Records a file parsed elsewhere, such as the application file the analysis starts from.
     */
    void markLoaded(ARFile file) {
        // The canonicalization here must match the one in both isLoaded methods, or loaded files
        // would be missed.
        loadedFiles.add(PathNormalizer.canonicalPathOf(file.getFilepath()));
    }

    @Override
    public boolean isApplicable(AnalysisState state, ARInvocation invocation, ARType target) {
        // Imports are checked with the filter's import rule and no target; other invocations are
        // checked against the target type. The state must be a TypeAnalysisState, or the cast
        // fails.
        if (invocation instanceof Import) {
            return getFilter().acceptsImport((TypeAnalysisState) state, (Import) invocation);
        }
        return getFilter().accepts((TypeAnalysisState) state, target, invocation);
    }

    /**
     * Calling an instance calls its class's __call__.
     */
    @Override
    public Set<ARType> resolveTargets(ARType receiver) {
        if (!(receiver instanceof TypeInstance)) {
            return Collections.emptySet();
        }
        // Only __call__ entries that are methods count, so a non-method attribute of that name
        // resolves to nothing.
        return ((TypeInstance) receiver).getWrapped().getAccessibleTypes(CALL_METHOD).stream()
                .filter(t -> t instanceof ARMethod)
                .collect(Collectors.toSet());
    }

    @Override
    @SneakyThrows
    public ARFile loadFile(String path) {
        // SneakyThrows lets parse errors escape unchecked, and a failed parse leaves the file
        // unmarked.
        ARFile file = parser.parseFile(path, name, parser.file);
        markLoaded(file);
        return file;
    }

    /**
     * Positional binding. With an unpacked argument the positions are unknown, so every parameter
     * may receive any argument.
     */
    @Override
    public Collection<Binding> bindArguments(ARMethod method, MethodInvocation call, List<Set<ARType>> arguments) {
        List<Binding> bindings = new ArrayList<>();
        List<String> parameters = method.getParameters();
        // For example, if arguments are [{A}, {B}] and one of them is unpacked, each parameter and
        // the varargs parameter receive {A, B}.
        if (call.getArguments().stream().anyMatch(a -> a instanceof UnpackArgument)) {
            Set<ARType> all = arguments.stream().flatMap(Set::stream).collect(Collectors.toSet());
            parameters.forEach(p -> bindings.add(new Binding(method, p, all)));
            if (method.getVarargs() != null) {
                bindings.add(new Binding(method, method.getVarargs(), all));
            }
            return bindings;
        }
        // Parameters beyond the supplied arguments get no binding; for example, parameters (a, b,
        // c) with two arguments bind only a and b.
        int positional = Math.min(parameters.size(), arguments.size());
        for (int i = 0; i < positional; i++) {
            bindings.add(new Binding(method, parameters.get(i), arguments.get(i)));
        }
        // Surplus arguments are merged into one set for the varargs parameter. For example, with
        // parameter (a) and arguments [{X}, {Y}, {Z}], a gets {X} and varargs gets {Y, Z}. Without
        // a varargs parameter the surplus is dropped.
        if (method.getVarargs() != null && arguments.size() > positional) {
            Set<ARType> rest = arguments.subList(positional, arguments.size()).stream()
                    .flatMap(Set::stream).collect(Collectors.toSet());
            bindings.add(new Binding(method, method.getVarargs(), rest));
        }
        return bindings;
    }

    @Override
    public void onConstructorExit(AnalysisState state, ARMethod constructor) {
        recordMethodMapping(state, constructor);
    }

    File parserDirectory() {
        return parser.file;
    }
}
