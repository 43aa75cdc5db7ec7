package via;

import java.nio.file.Path;
import java.util.Collection;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

import org.jgrapht.graph.DefaultDirectedGraph;
import org.jgrapht.graph.DefaultEdge;
import org.jgrapht.traverse.DepthFirstIterator;
import org.jgrapht.traverse.GraphIterator;

import lorlerix.analysis.utils.ViaLogger;
import lorlerix.via.api.vulnerability.mapping.VulnerableElement;

@SuppressWarnings("StaticVariableMayNotBeInitialized")
public abstract class RefinementStrategy {


    private ViaLogger logger = ViaLogger.getInstance();

    /**
     * Check if call graph request can remove the edge
     * - Check if all files are supported
     * - Check if call graph can be built
     * - Check if root files in call graph matches vulnerability files or vulnerable elements, if so we cant remove the entry
     */
    public final boolean canRemoveEdge(DotGraph graph, CallGraphRequest request, Map<Path, Collection<VulnerableElement>> vulnerabilityElements) {
        // Any unsupported visited file keeps the edge.
        Set<Path> unsupportedFiles = findUnsupportedFiles(request.visitedFiles);
        if (!unsupportedFiles.isEmpty()) {
            logger.log("Skipping refinement - unsupported files: " + unsupportedFiles);
            return false;
        }
        DefaultDirectedGraph<CallGraphNode2, DefaultEdge> callGraph = buildCallGraph(request);
        if (callGraph == null) {
            logger.log("Call graph is null, edge is not removed.");
            return false;
        }
        // Missing targets keep the edge.
        if (callGraph.vertexSet().stream().anyMatch(CallGraphNode2::isMissing)) {
            logger.log("Missing target detected, refinement for " + request.sourceFile +" failed.");
            return false;
        }

        logger.log("Finished call graph construction");
        // Collects leaf nodes and nodes hitting a vulnerable element.
        Set<CallGraphNode2> rootNodes = collectNodes(callGraph,
                node -> hitsVulnerableElement(vulnerabilityElements, node)
        );
        // A function node outside the visited files, or a node hitting a vulnerable element,
        // means this path may lead to a vulnerability.
        for (CallGraphNode2 node : nodesInGraph(rootNodes, graph)) {
            // A leaf function in an unvisited file or any vulnerable hit keeps the edge; with no
            // such node the edge is removed.
            boolean isShouldRemove = (!request.visitedFiles.contains(node.filePath) && NodeType.Function.equals(node.type))
                    || hitsVulnerableElement(vulnerabilityElements, node);
            // Only such nodes prevent the removal of the edge.
            if (!isShouldRemove) {
                continue;
            }
            return false;
        }
        return true;
    }

    protected abstract Set<Path> findUnsupportedFiles(Set<Path> visited);

    /**
     * Return a set of nodes found in call graph
     */
    private static Set<CallGraphNode2> nodesInGraph(Set<CallGraphNode2> callGraphNodes, DotGraph callGraph) {
        Set<CallGraphNode2> nodes = new HashSet<>();
        for (CallGraphNode2 callGraphNode : callGraphNodes) {
            if (callGraph.containsFile(callGraphNode.filePath.toString())) {
                nodes.add(callGraphNode);
            }
        }
        return nodes;
    }

    /**
     * If a call graph node matches to files & function:
     * - For file vulnerabilities, we only match files and not the functions.
     * - For function vulnerability, we check if the function is inside the scope.
     */
    private static boolean hitsVulnerableElement(Map<Path, Collection<VulnerableElement>> vulnerabilityElements, CallGraphNode2 node) {

        for (Map.Entry<Path, Collection<VulnerableElement>> entry : vulnerabilityElements.entrySet()) {
            Path path = entry.getKey();
            for (VulnerableElement vulnerabilityElement : entry.getValue()) {
                String type = vulnerabilityElement.getType();
                boolean found;
                // A null type is treated like "global", matching the whole file.
                if (type == null || "global".equalsIgnoreCase(type)) {
                    // If global its just vulnerable files
                    found = isSameFile(node, path);
                } else {
                    // If its function vulnerability then we also need to match the function bounds
                    found = isSameFile(node, path) && vulnerabilityElement.getStartLine() <= node.startLine && vulnerabilityElement.getEndLine() >= node.endLine
                            && NodeType.Function.equals(node.type);
                }
                if (found) {
                    return true;
                }
            }
        }
        return false;
    }

    private static boolean isSameFile(CallGraphNode2 node, Path path) {
        return node.filePath.equals(path);
    }

    /**
     * Build the call graph from the provided {@link CallGraphRequest}
     */
    public abstract DefaultDirectedGraph<CallGraphNode2, DefaultEdge> buildCallGraph(CallGraphRequest request);

    private static Set<CallGraphNode2> collectNodes(DefaultDirectedGraph<CallGraphNode2, DefaultEdge> graph,
                                                    Predicate<CallGraphNode2> predicate) {

        Set<CallGraphNode2> hits = new HashSet<>();
        // Depth-first iterator visits every vertex, including those in disconnected parts.
        GraphIterator<CallGraphNode2, DefaultEdge> iter = new DepthFirstIterator<>(graph);
        while (iter.hasNext()) {
            CallGraphNode2 node = iter.next();
            // Keeps nodes with no outgoing calls, plus nodes matching the predicate.
            if (graph.outDegreeOf(node) != 0 && !predicate.test(node)) {
                continue;
            }
            hits.add(node);
        }
        return hits;
    }
}
