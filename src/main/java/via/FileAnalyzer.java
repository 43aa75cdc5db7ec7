package via;

import java.io.File;
import java.util.Collections;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;
import java.util.function.Predicate;

import org.lorlerix.analysis.ar.nodes.ARFile;
import org.lorlerix.analysis.ar.nodes.ARType;
import org.lorlerix.analysis.ar.nodes.AbstractRepresentationNode;
import org.lorlerix.analysis.ar.nodes.FileFunctionsInvocation;
import org.lorlerix.analysis.types.analysis.TypeAnalysisState;

/**
 * Builds the call graph of application files with the AR solver. Each file is analyzed from its
 * entry; the functions it declares are bound to its FileFunctionsInvocation, so they are called
 * after the module's statements and everything they reach is analyzed. Analysis stops early once
 * the call graph holds a type the match filter looks for.
 */
public final class FileAnalyzer {
    public final InterproceduralSolver worklist;
    private final DefaultTypeResolver analysis;
    private final Consumer<String> errorHandler;

    private FileAnalyzer(DefaultTypeResolver analysis, InterproceduralSolver worklist, Consumer<String> errorHandler) {
        this.analysis = analysis;
        this.worklist = worklist;
        this.errorHandler = errorHandler;
    }

    public static FileAnalyzer create(AnalysisContext2 language, File project, InvocationFilter filter, Consumer<String> errorHandler,
                                      SourceParser parser, Predicate<TypeSetHolder> matchFilter) {
        // The cast requires LanguageAnalysis.create to return a DefaultTypeResolver for this
        // language. Any other result fails here with ClassCastException.
        DefaultTypeResolver analysis = (DefaultTypeResolver) LanguageAnalysis.create(language, project.getPath(), filter, parser);
        InterproceduralSolver solver = new InterproceduralSolver(errorHandler, analysis, matchFilter);
        return new FileAnalyzer(analysis, solver, errorHandler);
    }

    public void analyze(Map<ARFile, Set<ARType>> rootNodes) {
        rootNodes.forEach((file, types) -> {
            analysis.markLoaded(file);
            // Each file gets a fresh empty state, so mappings added for one file never reach the
            // next file solved.
            TypeAnalysisState state = (TypeAnalysisState) analysis.emptyState();
            // Every FileFunctionsInvocation in the file's flow graph is mapped, by its identifier
            // name, to the same set of entry types.
            for (AbstractRepresentationNode node : file.getCfg()) {
                if (node instanceof FileFunctionsInvocation) {
                    state.addMapping(file, ((FileFunctionsInvocation) node).getIdentifier().getName(), types);
                }
            }
            errorHandler.accept("Analyzing " + file.getFilepath() + " with " + types.size() + " entry functions");
            // Each file is solved on its own, from its own entry, with only its own state. Files
            // run one after another in the map's iteration order.
            worklist.solve(Collections.singleton(file.getEntry()), Collections.singletonMap(file, state));
        });
    }
}
