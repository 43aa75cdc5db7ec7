/*
 * Wires a language analyzer into an interprocedural solver and runs it from seed methods. The
 * constructor builds the analyzer through LanguageAnalyzer.create and passes it to
 * InterproceduralSolver2 with the logger, the depth-limit predicate and the static edge callback.
 * Then analyze hands the seeds' entries to that solver.
 */
package via;

import java.io.File;
import java.util.Collection;
import java.util.Set;
import java.util.function.Consumer;
import java.util.function.Predicate;
import java.util.stream.Collectors;

public final class AnalyzerBuilder {

    public final LanguageAnalyzer<Method2> analyzer;
    private final TransformFactory<Method2> resolver;

    public AnalyzerBuilder(Language2 language,
                           String rootPath,
                           AnalysisContext3 options,
                           Consumer<String> logger,
                           LanguageParser parser,
                           Predicate<ProgressState> depthLimitHandler,
                           Predicate<File> sourceFilter) {
        this.analyzer = LanguageAnalyzer.create(language, rootPath, options, parser, sourceFilter);
        // SolverOptions only gathers the four values here; its fields are read straight back out
        // as constructor arguments.
        SolverOptions<Method2> solverOptions = new SolverOptions<>();
        solverOptions.logger = logger;
        solverOptions.problem = analyzer;
        solverOptions.terminationPredicate = depthLimitHandler;
        solverOptions.edgeListener = AnalyzerBuilder::visit;
        this.resolver = new InterproceduralSolver2<>(solverOptions.logger, solverOptions.problem, solverOptions.terminationPredicate, solverOptions.edgeListener);
    }


    public final ValueTable<Method2> analyze(Collection<Method2> seeds
    ) {
        // Seeds that share an entry collapse into one element of the set.
        Set<ARTypeEntry2> entries = seeds.stream().map(Method2::getEntry).collect(Collectors.toSet());
        return resolver.create(entries);
    }


    /**
     * Edge callback: TypeObject and ResolvedExpression targets, and Resolvable targets already
     * resolved, are skipped; for any other target the call site is recorded on its entry before
     * the call's listener is told.
     */
    private static void visit(CallSite call, Method2 source) {
        if (source instanceof TypeObject || source instanceof ResolvedExpression) return;
        if (!(source instanceof Resolvable) || !((Resolvable) source).isResolved()) {
            source.getEntry().addSource(call);
            // attach first and then notify listeners
            call.getListener().onInterproceduralEdge(call, source);
        }
    }
}
