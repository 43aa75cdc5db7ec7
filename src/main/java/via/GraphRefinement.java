/*
 * Refines one call graph against vulnerable elements and merges the result into a shared output
 * graph. refine parses the DOT text and keeps only vertices lying both forward of application
 * files and backward of vulnerable files. It then lets the strategy cut edges through
 * GraphPruner.refineGraph, merges into outputGraph, and drops from originalFiles the vulnerable
 * files no longer reachable.
 */
package via;

import com.google.common.collect.Multimap;

import java.io.File;
import java.nio.file.Path;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.lorlerix.agent.api.model.DependencyInfo;

import lorlerix.analysis.utils.ViaLogger;
import lorlerix.via.api.vulnerability.mapping.VulnerableElement;

public final class GraphRefinement {

    private final RefinementStrategy strategy;
    @SuppressWarnings("WeakerAccess")
    public final int depth;
    private final GraphPruner graphPruner = new PathMapper();
    public static ViaLogger logger = ViaLogger.getInstance();

    /**
     * Must be set before refine, because refineGraph streams it to derive dependency directories.
     */
    public Set<DependencyInfo> dependencies;

    public final AnalysisTarget target;


    public GraphRefinement(int depth, AnalysisTarget target, RefinementStrategy strategy) {
        this.depth = depth;
        this.target = target;
        this.strategy = strategy;
    }

    public final void refine(DotGraph outputGraph, Set<File> originalFiles, Multimap<File, VulnerableElement> vulnerableElementMap, DotGraph2 cgForRefinement) {
        Map<Path, Collection<VulnerableElement>> vulnerableFiles = new HashMap<>();
        DotGraph graph = DotGraphCache.parseDot(cgForRefinement.dot);
        // Each multimap entry stores its key's whole collection, so a key with several elements is
        // written several times with the same value.
        vulnerableElementMap.entries().forEach(e -> GraphPruner.putFileElements(e.getKey(), vulnerableFiles, vulnerableElementMap));

        Set<Path> vulnerableRegularFiles = vulnerableFiles.keySet();
        Set<Path> appRegularFiles = target.applicationFiles;

        graphPruner.pruneVertices(graph, appRegularFiles, vulnerableRegularFiles);
        if (graph.vertexSet().isEmpty()) {
            logger.log("Graph is empty after removing non-reachable files from application and vulnerable files");
        }
        Set<Path> appFiles = GraphPruner.retainInGraph(graph, appRegularFiles);
        Set<Path> indexFiles = graphPruner.collectIndexFiles(graph);


        RefinementInput refinementInput = new RefinementInput(graph, appFiles, vulnerableRegularFiles, vulnerableFiles, indexFiles, strategy, target.getRootPath(), dependencies);
        logger.log("Start graph refinement");
        GraphPruner.refineGraph(refinementInput);
        logger.log("End graph refinement");

        GraphPruner.mergeGraph(graph, outputGraph);


        Set<Path> targetFiles = target.applicationFiles;
        // Reachability is computed on outputGraph, which may also hold graphs merged by earlier
        // calls.
        graphPruner.pruneFiles(outputGraph, vulnerableFiles, originalFiles, targetFiles);

    }

}
