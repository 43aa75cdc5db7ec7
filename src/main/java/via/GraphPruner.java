package via;

import com.google.common.collect.Multimap;

import java.io.File;
import java.io.StringWriter;
import java.nio.file.InvalidPathException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Collection;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.Stack;
import java.util.stream.Collectors;

import org.jgrapht.Graphs;
import org.jgrapht.graph.DefaultEdge;
import org.jgrapht.nio.dot.DOTExporter;
import org.lorlerix.agent.api.model.DependencyInfo;

import lorlerix.analysis.utils.ViaLogger;
import lorlerix.via.api.vulnerability.mapping.VulnerableElement;

/**
 * Handles file data: given a DirectedGraph of type X, provide a set of Paths where the paths designate files.
 */
public abstract class GraphPruner {

    @SuppressWarnings("StaticVariableMayNotBeInitialized")
    public static final ViaLogger logger = ViaLogger.getInstance();

    /**
     * Collect paths starting from a given set of path vertices
     *
     * @param graph            DirectedGraph
     * @param startingVertices A set of paths to start from
     * @return A set of reachable paths
     */
    private Set<Path> collectReachable(final DotGraph graph, final Set<Path> startingVertices) {
        // Start paths absent from the graph are skipped, so an empty or unknown start set yields
        // nothing reachable.
        final Set<StringNode> srcs = new HashSet<>();
        startingVertices.forEach(p -> {
            String s = p.toString();
            if (graph.containsFile(s)) {
                StringNode stringNode = graph.getNode(s);
                srcs.add(stringNode);
            }
        });

        final GraphReachability r = new GraphReachability();

        // Vertices whose value is not a valid path, such as lambdas, are left out.
        return r.reachableFrom(graph, srcs).stream().filter(el -> {
            Path p = parsePath(el.getValue());
            return p != null;
        }).map(el -> parsePath(el.getValue())).collect(Collectors.toSet());
    }

    public static String toDot(DotGraph graph) {
        DOTExporter<StringNode, DefaultEdge> exporter = new DOTExporter<>();
        // Vertex ids are the quoted node values, so exported ids are file paths, not generated
        // numbers.
        exporter.setVertexIdProvider(node -> "\"" + node.getValue() + "\"");

        StringWriter writer = new StringWriter();
        exporter.exportGraph(graph, writer);
        return writer.toString();
    }

    /**
     * The implementing classes know what types of paths were used to generate the given DirectedGraph,
     * and therefore can provide a set of Path instances that will allow to retain generated graph elements.
     *
     * @param graph The graph to retain
     * @return a set of Paths having corresponding string representation in the given graph
     */
    public abstract Set<Path> collectIndexFiles(DotGraph graph);


    /**
     * For a given DirectedGraph, and a given set of elements - return the subset of that set, where each element is an input element string in the graph
     */
    public static Set<Path> retainInGraph(final DotGraph graph, final Set<Path> inSet) {
        // Works on a copy; the caller's set is not changed.
        Set<Path> retainedPaths = new HashSet<>(inSet);
        Set<Path> toRemove = new HashSet<>();
        for (Path path : retainedPaths) {
            if (!graph.containsFile(path.toString())) {
                toRemove.add(path);
            }
        }
        retainedPaths.removeAll(toRemove);
        return retainedPaths;
    }

    /**
     * Remove graph vertices not reachable from files of interest and not leading to vulnerable code
     */
    public final void pruneVertices(DotGraph graph, Set<Path> appFiles, Set<Path> vulnerableFiles) {

        // Forward from application files and backward, on a reversed copy, from vulnerable files.
        Set<Path> forwardReachable = collectReachable(graph, appFiles);
        DotGraph reverseGraph = new DotGraph(DefaultEdge.class);
        Graphs.addGraphReversed(reverseGraph, graph);
        Set<Path> reverseReachable = collectReachable(reverseGraph, vulnerableFiles);
        final Set<StringNode> verticesToRemove = new HashSet<>();
        for (final StringNode node : graph.vertexSet()) {
            // A vertex survives only if it lies on some path from an application file to a
            // vulnerable file; vertices with unparseable values never survive.
            if ((!forwardReachable.contains(parsePath(node.getValue()))) || (!reverseReachable.contains(parsePath(node.getValue())))) {
                verticesToRemove.add(node);
            }
        }
        graph.removeAllVertices(verticesToRemove);
    }

    /**
     * Refine an input call graph
     * Algorithm is based on path of edges of the reachable subgraph of call graph from {@link RefinementInput#applicationFiles}
     *
     * @param refinementInput contains data required for the graph refinement process
     */
    public static void refineGraph(RefinementInput refinementInput) {
        Set<Path> applicationFiles = refinementInput.applicationFiles;
        // Empty inputs are only logged; the walk then simply does nothing or removes nothing.
        if (applicationFiles.isEmpty()) {
            logger.log("No application files were found in refinement input");
        }
        DotGraph graph = refinementInput.graph;
        Set<Path> vulnerableFiles = refinementInput.vulnerableFiles;
        if (vulnerableFiles.isEmpty()) {
            logger.log("No vulnerable files were found in refinement input");
        }

        Set<Path> indexFiles = refinementInput.indexFiles;
        if (indexFiles.isEmpty()) {
            logger.log("No index files were found in refinement input");
        }
        Map<Path, Collection<VulnerableElement>> vulnerableElements = refinementInput.vulnerableElements;
        RefinementStrategy strategy = refinementInput.strategy;
        final Path rootPath = refinementInput.rootPath;
        final Set<DependencyInfo> dependencies = refinementInput.dependencies;
        // A dependency given as a file, like a jar, is replaced by its parent directory.
        final Set<Path> dependencyPaths = dependencies.stream().map(DependencyInfo::getSystemPath)
                .map(File::new)
                .map(el -> el.isFile() ? el.getParentFile() : el)
                .map(File::toPath)
                .collect(Collectors.toSet());


        Stack<Path> stack = new Stack<>();
        Set<Path> visited = new HashSet<>();
        // Depth-first walk from every application file; visited is keyed by target, so each file
        // is expanded at most once.
        stack.addAll(applicationFiles);
        while (!stack.isEmpty()) {
            Path file = stack.pop();
            logger.log("Started working on file: " + file);
            for (StringNode node : Graphs.successorListOf(graph, graph.getNode(file.toString()))) {
                Path targetEnv = Paths.get(node.getValue());
                logger.log("Started working on edge: (" + file + "," + targetEnv + ")");
                // An edge into a vulnerable file is skipped; this file's remaining edges are still
                // processed.
                if (vulnerableFiles.contains(targetEnv)) {
                    continue;
                }
                if (!visited.contains(targetEnv)) {
                    visited.add(targetEnv);
                    if (indexFiles.contains(targetEnv)) {
                        // Copy the index files and add the current file.
                        Set<Path> visitedWithFile = new HashSet<>(indexFiles);
                        visitedWithFile.add(file);
                        // Remove entry from graph if its considered to have no vulnerability root
                        CallGraphRequest request = new CallGraphRequest(visitedWithFile, file, rootPath, dependencyPaths);
                        // Only edges into index files are candidates for removal.
                        if (strategy.canRemoveEdge(graph, request, vulnerableElements)) {
                            logger.log("Removed edge due to refinement.");
                            DefaultEdge defaultEdge = graph.getEdge(graph.getNode(file.toString()), graph.getNode(targetEnv.toString()));
                            graph.removeEdge(defaultEdge);
                            logger.log("Removed edge: " + defaultEdge);
                        } else {
                            logger.log("Did not remove edge due to refinement.");
                        }
                    }
                    // Only go to unvisited edges that still exist
                    if (graph.containsEdge(graph.getNode(file.toString()), graph.getNode(targetEnv.toString()))) {
                        stack.push(targetEnv);
                    }
                }
                logger.log("Finished working on edge: (" + file + "," + targetEnv + ")");
            }
            logger.log("Finished working file: " + file);

        }
    }

    /**
     * Merge source graph into target graph, populating it on the way
     */
    public static void mergeGraph(DotGraph source, DotGraph target) {
        // Adds source vertices and edges to target; target keeps its own.
        Graphs.addGraph(target, source);
    }

    /**
     * Remove files not in the reachable paths from a set of files
     */
    public final void pruneFiles(DotGraph graph, Map<Path, Collection<VulnerableElement>> vulnerableFiles, Set<File> originalFiles, Set<Path> appFiles) {
        // Reachability is taken on the merged output graph after refinement.
        Set<Path> afterRefinement = collectReachable(graph, appFiles);
        for (Path path : vulnerableFiles.keySet()) {
            if (!afterRefinement.contains(path)) {
                originalFiles.remove(normalizePath(path).toFile());
            }
        }
    }

    /**
     * Get a normalized version of path (for languages where compiler/interpreters do some normalization to file paths)
     */
    protected abstract Path normalizePath(Path p);

    /**
     * Paths might contain lambdas or function calls
     * They will cause parsing exceptions when trying to create a Path from String
     * Therefore any path parsing from vertices of the graph must also be wrapped in a try-catch
     */
    @SuppressWarnings("WeakerAccess")
    protected static Path parsePath(String str) {
        try {
            return Paths.get(str);
        } catch (InvalidPathException e) {
            // Log the ignored path at debug level
            logger.debug("Encountered invalid path during refinement: " + e.getMessage());
            // Callers treat null as a vertex that is not a file.
            return null;
        }

    }

    public static void putFileElements(File e, Map<Path, Collection<VulnerableElement>> vulnerableFiles, Multimap<File, VulnerableElement> vulnerableElementMap) {
        // Stores the multimap's collection for this file under its path.
        vulnerableFiles.put(e.toPath(), vulnerableElementMap.get(e));
    }
}
