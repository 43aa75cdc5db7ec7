/*
 * Finds callers in other modules that lead into a set of source nodes, walking module by module
 * through per-module call graphs loaded from dot files. collectEntries sets the target filter and
 * graph cache, asks ReachabilityEngine for the nodes reachable over the edge-reversed summary
 * graph, then runs a frontier loop. Each round finds modules depending on the current frontier
 * modules and reads their edges into the frontier. It checks in the called module's graph that the
 * called nodes lead back to frontier nodes. Callers in a target module are recorded; callers
 * elsewhere become the next frontier.
 */
package via;

import com.google.common.collect.Maps;
import com.google.common.collect.Multimap;
import com.google.common.collect.Multimaps;
import com.google.common.collect.SetMultimap;
import com.google.common.collect.Sets;

import java.nio.file.Paths;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import lombok.SneakyThrows;

import org.jgrapht.graph.DefaultDirectedGraph;
import org.jgrapht.graph.DefaultEdge;
import org.jgrapht.graph.EdgeReversedGraph;
import org.jgrapht.traverse.DepthFirstIterator;

public final class DependencyGraphSlicer extends VulnerableEntryFinder {
    /**
     * Every (node, module) pair that has entered a frontier; nothing here clears it, so repeated
     * collectEntries calls on one instance skip pairs seen earlier.
     */
    private final Multimap<String, String> pendingRemovals = createMultimap();
    /**
     * Set per collectEntries call: accepts a name whose base name contains the target library.
     */
    private Predicate<String> nodeFilter;
    private DotGraphCache context;
    /**
     * Nodes returned by ReachabilityEngine; findDependents only follows dependents in this set.
     */
    private Set<String> reachableNodes;

    /**
     * The reachableNodes map parameter goes to the superclass and is separate from the
     * reachableNodes field, which collectEntries fills.
     */
    public DependencyGraphSlicer(Map<String, Set<String>> reachableNodes, Map<String, Integer> distances, int propagationTimeout, int maxGraphSize, StringPredicates isLibraryLibrary) {
        super(reachableNodes, distances, 90000, 200000, isLibraryLibrary);
    }

    @Override
    protected final void collectEntries(Set<String> sourceSet, String sourceLib, String targetLib, DotGraphCache dotGraphCache, DependencyGraph dependencyGraph, Set<String> foundEntries) {
        // These fields must be set before collectReachable, which reads nodeFilter, context and,
        // through findDependents, reachableNodes.
        nodeFilter = node -> getBaseName(node).contains(targetLib);
        context = dotGraphCache;
        Multimap<String, String> initialNodes = createMultimap();
        // Maps each source node to the path of every cached graph containing it; a source in two
        // graphs yields two pairs, one in none is dropped.
        context.graphsByPath.forEach((dllCompactPath, graph) -> sourceSet.stream().filter(graph::containsNode).forEach(source -> initialNodes.put(source, dllCompactPath)));
        DotGraph summaryGraph = getSummaryGraph(dotGraphCache);
        EdgeReversedGraph<StringNode, DefaultEdge> reversed = new EdgeReversedGraph<>(summaryGraph);
        // Graph paths are reduced to base names and looked up in the summary graph; names without
        // a vertex are skipped.
        Set<StringNode> startNodes = resolveVertices(toNodeNames(initialNodes.values()), summaryGraph);
        reachableNodes = ReachabilityEngine.reachableClasses(startNodes, reversed, node -> nodeFilter.test(node.getValue()));
        Set<String> results = collectReachable(initialNodes);
        foundEntries.addAll(results);
    }

    private static SetMultimap<String, String> createMultimap() {
        return Multimaps.newSetMultimap(Maps.newHashMap(), Sets::newHashSet);
    }

    /**
     * Breadth-wise walk over modules where a frontier maps a node name to the module it lives in,
     * starting with the source nodes and their graphs. Each round replaces the frontier with
     * callers found in non-target modules, so the loop ends once no new (node, module) pair
     * appears. Returns the callers found inside target modules.
     */
    @SneakyThrows
    private Set<String> collectReachable(Multimap<String, String> initialNodes) {
        Set<String> visited = new HashSet<>();
        Multimap<String, String> currentFrontier = initialNodes;
        while (!currentFrontier.isEmpty()) {
            checkTimeout();
            Collection<String> frontierValues = currentFrontier.values();
            Set<String> frontierNodeNames = toNodeNames(frontierValues);
            // Keyed by (dependent module path, called library name); each value maps a called
            // signature in that library to the caller vertices in the dependent module.
            Map<ModuleKey, Multimap<String, StringNode>> dependents = buildEdgeMap(findDependents(frontierValues), frontierNodeNames);
            Multimap<String, String> nextFrontier = createMultimap();
            for (ModuleKey moduleKey : dependents.keySet()) {
                Set<String> frontierStarts = currentFrontier.keySet();
                String targetNodeName = moduleKey.name;
                String targetModuleName = moduleKey.library;
                Multimap<String, StringNode> ends = dependents.get(moduleKey);
                Set<String> endNodes = ends.keySet();
                HashSet<StringNode> endStringNodes = new HashSet<>(ends.values());
                DotGraph graph = context.loadGraph(dotFilePath(targetModuleName));
                // Keeps only called signatures that a reverse walk from the frontier's nodes
                // reaches in the called library's graph, so callers of unrelated entries are not
                // followed; frontier keys missing from this graph are ignored.
                Set<String> prunedEnds = traverseDependents(endNodes, frontierStarts, graph);
                Set<String> nextNodes = ends.entries().stream().filter(e -> prunedEnds.contains(e.getKey())).map(Map.Entry::getValue).map(StringNode::getValue).collect(Collectors.toSet());
                // Callers in a module whose name matches the target are results and stop there;
                // callers elsewhere join the next frontier, tagged with their own module path.
                boolean found = nodeFilter.test(targetNodeName);
                endStringNodes.forEach(endNode -> recordInvocationType(found, endNode.getValue()));
                Set<String> toExpand;
                if (found) {
                    visited.addAll(nextNodes);
                    toExpand = new HashSet<>();
                } else {
                    toExpand = nextNodes;
                }
                toExpand.forEach(e -> nextFrontier.put(e, targetNodeName));
            }
            currentFrontier = nextFrontier;
            // entries already expanded in an earlier round are not expanded again
            pendingRemovals.forEach(currentFrontier::remove);
            // Recorded after pruning, so the set only gains new pairs and a frontier that repeats
            // old pairs becomes empty.
            pendingRemovals.putAll(currentFrontier);
        }
        return visited;
    }

    private Set<String> toNodeNames(Collection<String> dllNodeNames) {
        return dllNodeNames.stream().map(this::toNode).collect(Collectors.toSet());
    }

    private String toNode(String dllNodeName) {
        return getBaseName(dllNodeName);
    }

    /**
     * Uses the inherited reverseEdges map: for each frontier module, collects dependents outside
     * the frontier and in reachableNodes, as canonical dot file paths. E.g. frontier {A} with
     * reverse edges A to {B, A} yields only B's path, provided B is in reachableNodes.
     */
    private Set<String> findDependents(Collection<String> dllNodeNames) {
        Set<String> dllNodes = toNodeNames(dllNodeNames);
        Set<String> dependents = new HashSet<>();
        for (Map.Entry<String, Set<String>> entry : reverseEdges.entrySet()) {
            String node = entry.getKey();
            if (dllNodes.contains(node)) {
                for (String dependent : entry.getValue()) {
                    if (!dllNodes.contains(getBaseName(dependent)) && reachableNodes.contains(dependent)) {
                        String dependentDllCompactPath = dotFilePath(dependent);
                        dependents.add(dependentDllCompactPath);
                    }
                }
            }
        }
        return dependents;
    }

    /**
     * Depth-first walk over the reversed graph from the start vertices; the listener collects
     * vertices whose compact signature is a target and reports vertex pairs through recordEntry.
     * Returns the targets met, as compact signatures.
     */
    private Set<String> traverseDependents(Set<String> targets, Set<String> startNodes, DotGraph graph) {
        EdgeReversedGraph<StringNode, DefaultEdge> reversed = new EdgeReversedGraph<>(graph);
        Set<StringNode> starts = resolveVertices(startNodes, graph);
        DepthFirstIterator<StringNode, DefaultEdge> iterator = new DepthFirstIterator<>(reversed, starts);
        StackTrackingListener listener = new StackTrackingListener(node -> targets.contains(DotGraphCache.compactSignature(node.getValue())), (n1, n2) -> {
            String nodeName = DotGraphCache.compactSignature(n1.getValue());
            String childName = DotGraphCache.compactSignature(n2.getValue());
            recordEntry(childName, nodeName);
        }, reversed);
        iterator.addTraversalListener(listener);
        // Stops early once every target is matched; addWork charges one unit per visited vertex.
        while (iterator.hasNext() && !listener.matched.containsAll(targets)) {
            iterator.next();
            addWork(1);
        }
        return listener.matched.stream().map(StringNode::getValue).map(DotGraphCache::compactSignature).collect(Collectors.toSet());
    }

    private static Set<StringNode> resolveVertices(Collection<String> startCompactSignatures, DotGraph graph) {
        Set<StringNode> result = new HashSet<>();
        for (String compactSignature : startCompactSignatures) {
            // A signature like Foo.bar(libX) is looked up as Foo.bar; names without a vertex are
            // dropped.
            String signature = compactSignature.contains("(") ? compactSignature.substring(0, compactSignature.indexOf("(")) : compactSignature;
            StringNode node = graph.findVertex(signature);
            if (node != null) {
                result.add(node);
            }
        }
        return result;
    }

    @SneakyThrows
    private String dotFilePath(String originModule) {
        // Needs context set. libA becomes outputDir/libA.dot, canonicalised; a name already ending
        // in .dot is only resolved.
        if (!originModule.endsWith(".dot")) {
            originModule += ".dot";
        }
        return Paths.get(this.context.outputDir, originModule).toFile().getCanonicalPath();
    }

    /**
     * For each dependent module graph, groups edges from its vertices into frontier nodes by
     * (dependent module path, referenced dll); references whose dll equals the dependent's own
     * base name are dropped, so calls inside one module are not counted.
     */
    @SneakyThrows
    private Map<ModuleKey, Multimap<String, StringNode>> buildEdgeMap(Set<String> ingoingModuleSet, Set<String> outGoingVertexSignature) {
        HashMap<ModuleKey, Multimap<String, StringNode>> edgeMap = new HashMap<>();
        for (String ingoingModule : ingoingModuleSet) {
            String ingoingModuleBaseName = getBaseName(ingoingModule);
            DotGraph graph = this.context.loadGraph(ingoingModule);
            Map<StringNode, Set<DllReference>> dependencies = buildIncomingEdges(graph, outGoingVertexSignature);
            if (!dependencies.isEmpty()) {
                dependencies.forEach((destinationSignature, outgoingModules) -> outgoingModules.forEach(outgoingModule -> {
                    String outgoingModuleName = outgoingModule.dll;
                    if (!outgoingModuleName.equals(ingoingModuleBaseName)) {
                        String signature = outgoingModule.name;
                        ModuleKey moduleKey = new ModuleKey(ingoingModule, outgoingModuleName);
                        edgeMap.putIfAbsent(moduleKey, Multimaps.newSetMultimap(Maps.newHashMap(), Sets::newHashSet));
                        edgeMap.get(moduleKey).put(signature, destinationSignature);
                    }
                }));
            }
        }
        return edgeMap;
    }

    private Map<StringNode, Set<DllReference>> buildIncomingEdges(DefaultDirectedGraph<StringNode, DefaultEdge> directedGraph, Set<String> dllNodeNames) {
        Map<StringNode, Set<DllReference>> incomingEdgeMap = new HashMap<>();
        for (StringNode vertex : directedGraph.vertexSet()) {
            String vertexName = vertex.getValue();
            String destinationSignature = vertexName;
            String destinationName = vertexName;
            // Module name is the text between the first ( and the last character: Foo.bar(libX)
            // gives libX.dll, while Foo.bar() or a name without ( gives defaultGraphName.dll.
            String readableVertexName = destinationName.contains("(") && destinationName.indexOf("(") + 1 != destinationName.length() - 1 ? destinationName.substring(destinationName.indexOf("(") + 1, destinationName.length() - 1) : "defaultGraphName";
            String originModule = readableVertexName + ".dll";
            if (destinationSignature.contains("(")) {
                destinationSignature = DotGraphCache.compactSignature(destinationSignature);
            }
            if (dllNodeNames.contains(originModule)) {
                for (DefaultEdge defaultEdge : directedGraph.incomingEdgesOf(vertex)) {
                    // Skips an edge whose source equals the compact form of its own target.
                    if (!directedGraph.getEdgeSource(defaultEdge).getValue().equals(DotGraphCache.compactSignature(directedGraph.getEdgeTarget(defaultEdge).getValue()))) {
                        StringNode sourceVertex = directedGraph.getEdgeSource(defaultEdge);
                        String source = sourceVertex.getValue();
                        String destination = destinationSignature;
                        if (destination.contains("(")) {
                            destination = DotGraphCache.compactSignature(destination);
                        }
                        recordEntry(source, destination);
                        // Keyed by the calling vertex, since one caller can reference several
                        // frontier nodes.
                        incomingEdgeMap.putIfAbsent(sourceVertex, new HashSet<>());
                        incomingEdgeMap.get(sourceVertex).add(new DllReference(destinationSignature, originModule));
                    }
                }
            }
        }
        return incomingEdgeMap;
    }
}
