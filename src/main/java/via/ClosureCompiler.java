/*
 * Wraps a Closure Compiler configured for the newest ECMAScript input, Node-style module
 * resolution and the bundle compilation level, and collects its diagnostics as text. Errors and
 * warnings arrive through the error handler set on the options and are stored in two string sets,
 * while the compiler's own error manager discards what it receives. Callers can use the public
 * compiler directly, build a control-flow graph for a node, list the top-level functions and
 * classes of a scope, or compile files from disk relative to a base path.
 */
package via;

import com.google.javascript.jscomp.BlackHoleErrorManager;
import com.google.javascript.jscomp.CheckLevel;
import com.google.javascript.jscomp.CompilationLevel;
import com.google.javascript.jscomp.Compiler;
import com.google.javascript.jscomp.CompilerOptions;
import com.google.javascript.jscomp.ControlFlowAnalysis;
import com.google.javascript.jscomp.ControlFlowGraph;
import com.google.javascript.jscomp.Result;
import com.google.javascript.jscomp.SourceFile;
import com.google.javascript.jscomp.deps.ModuleLoader;
import com.google.javascript.rhino.Node;
import com.google.javascript.rhino.Token;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import org.apache.commons.io.FileUtils;

public final class ClosureCompiler {

    public final Compiler compiler;

    /**
     * Package-visible error messages, merged when equal; this class never clears it, so it grows
     * across every parse and compile on this instance.
     */
    final Set<String> errors = new HashSet<>();
    private final Set<String> warnings = new HashSet<>();

    public ClosureCompiler() {
        this.compiler = createCompiler(true);
    }

    public ClosureCompiler(final boolean strictMode) {
        this.compiler = createCompiler(strictMode);
    }

    /**
     * strictMode decides whether input is read as strict-mode code; the no-argument constructor
     * passes true.
     */
    private Compiler createCompiler(final boolean strictMode) {
        final Compiler compiler = new Compiler();
        final CompilerOptions options = new CompilerOptions();
        options.setLanguage(CompilerOptions.LanguageMode.ECMASCRIPT_NEXT);
        options.setModuleResolutionMode(ModuleLoader.ResolutionMode.NODE);
        options.setStrictModeInput(strictMode);
        CompilationLevel.BUNDLE.setOptionsForCompilationLevel(options);
        // Only the error and warning levels are kept, each by its text; reports at any other level
        // are dropped.
        options.setErrorHandler((level, e) -> {
            if (CheckLevel.ERROR.equals(level)) {
                errors.add(e.toString());
            } else if (CheckLevel.WARNING.equals(level)) {
                warnings.add(e.toString());
            }
        });
        // Reports given to the compiler's error manager are discarded; the options handler above
        // is what stores them.
        compiler.setErrorManager(new BlackHoleErrorManager());
        compiler.initOptions(options);

        return compiler;
    }

    public final ControlFlowGraph<Node> getControlFlowGraph(final Node jsParent) {
        return ControlFlowAnalysis.getCfg(this.compiler, jsParent);
    }

    /**
     * Returns the direct function and class children of a script, module or function body. When
     * the first child is a MODULE_BODY the search moves into that body; for a FUNCTION node it
     * moves to child index 2, the body. Example: a module holding function f, class C and a var
     * statement gives [f, C], while functions nested deeper are not included. A node with no
     * children gives an empty list.
     */
    public static List<Node> getFunctionsAndClasses(Node scope) {
        List<Node> functions = new ArrayList<>();
        if (scope.hasChildren()) {
            if (scope.getFirstChild().getToken() == Token.MODULE_BODY)
                scope = scope.getFirstChild();
            else if (scope.getToken() == Token.FUNCTION)
                scope = scope.getChildAtIndex(2);
            for (int i = 0; i < scope.getChildCount(); i++) {
                Node child = scope.getChildAtIndex(i);
                if (child.isFunction() || child.isClass())
                    functions.add(child);
            }
        }
        return functions;
    }

    /**
     * Reads each path accepted by isFileOfInterest as UTF-8 and compiles them together, naming
     * each source by its path relative to basePath. Example: base /app and file /app/src/a.js give
     * the source name src/a.js.
     */
    public final Result compileFiles(final List<Path> filesToParse, Path basePath, Predicate<Path> isFileOfInterest) {

        // Files that fail to read are recorded as errors and left out of the compile.
        List<SourceFile> jsonFiles = filesToParse.stream().filter(isFileOfInterest).map(sourceFile -> {
            try {
                return SourceFile.fromCode(basePath.relativize(sourceFile).toString(), new String(FileUtils.readFileToString(sourceFile.toFile(), StandardCharsets.UTF_8)));
            } catch (IOException ioE) {
                errors.add(ioE.toString());
                return null;
            }
        }).filter(Objects::nonNull).collect(Collectors.toList());

        final CompilerOptions options = compiler.getOptions();
        // The module root and thread count are written into the compiler's own options object, so
        // they remain set for later compiles on this compiler.
        options.setModuleRoots(Collections.singletonList(basePath.toString()));
        options.setNumParallelThreads(Runtime.getRuntime().availableProcessors());
        // No externs are passed; only the sources that were read are compiled.
        return compiler.compile(Collections.emptyList(), jsonFiles, options);
    }
}
