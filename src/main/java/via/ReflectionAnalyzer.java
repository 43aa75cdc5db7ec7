/*
 * Finds classes reached through reflection in jdeps dot graphs, adds their concrete subtypes from
 * other jars, and writes those class-to-class dependencies back into the graphs. analyze makes
 * repeated passes over each non-runtime graph that has a java.lang.reflect vertex. A pass that
 * turns up new dependency classes copies their class files into a fresh numbered directory, runs
 * the configured jdeps command there, reloads the resulting dots and assigns jar paths to the new
 * entries. Once a pass adds nothing, the collected dependencies are flattened into dependencyGraph
 * by class name, the dot graphs are extended with the new edges and the copied class files are
 * deleted. Failures are logged and recorded in a flag rather than stopping the run.
 */
package via;

import java.io.File;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.io.FileUtils;

import lorlerix.analysis.utils.ViaLogger;

public final class ReflectionAnalyzer {

    private static final ViaLogger logger = ViaLogger.getInstance();
    private final DotGraphCache graphStore;
    private final String projectPath;
    private final ClasspathDirectory jdepsRunner;
    /**
     * Maps each source entry to its dependency entries. It is filled only for sources with a
     * resolved jar path, and it feeds both dependencyGraph and the graph extension.
     */
    private final Map<JarClassEntry, Set<JarClassEntry>> dependencies = new HashMap<>();
    /**
     * Set by any graph load, jdeps or update failure, and returned by analyze.
     */
    private boolean failed = false;
    /**
     * Labels of graph nodes that have an edge to a java.lang.reflect label and also an edge to a
     * usable label. Reset on each analyze call.
     */
    public Set<String> reflectionSources;
    private final DependencyResolver dependencyResolver;
    public final Map<String, Set<String>> dependencyGraph = new HashMap<>();
    private final File reflectionClassesDir;
    private final File reflectionDotsDir;
    /**
     * Numbers the per-pass class directories so that each jdeps run gets its own input.
     */
    private int reflectionRunCount;

    public ReflectionAnalyzer(String projectPath, File rootDir, ClassRepository classRepository, DotGraphCache graphStore, AnalysisSettings settings) {
        this.graphStore = graphStore;
        this.projectPath = projectPath;
        reflectionDotsDir = new File(rootDir, "reflection_dots");
        reflectionDotsDir.mkdir();
        jdepsRunner = ClasspathDirectory.create(settings.getJdepsCommand(), reflectionDotsDir);
        dependencyResolver = new DependencyResolver(classRepository);
        reflectionClassesDir = new File(rootDir, "reflection_classes");
        reflectionClassesDir.mkdir();
    }

    /**
     * Returns true when any step failed. The loop ends because a pass reports progress only when
     * reflectionClasses, which never shrinks, gains a class.
     */
    public final boolean analyze() {
        Map<String, JarClassEntry> reflectionClasses = new HashMap<>();
        Map<String, JarClassEntry> reflectionBatch = new HashMap<>();
        boolean found;
        reflectionSources = new HashSet<>();
        do {
            found = false;
            for (Map.Entry<String, DotGraph> entry : graphStore.graphsByPath.entrySet()) {
                String path = entry.getKey();
                DotGraph graph = entry.getValue();
                if (ReflectionSupport.isNotRuntimeDot(path)) {
                    if (ReflectionSupport.hasReflectiveVertex(graph)) {
                        // With |=, a single productive graph is enough to schedule another pass.
                        found |= expandFromGraph(reflectionClasses, reflectionBatch, path);
                    }
                }
            }
            if (found) {
                int runIndex = reflectionRunCount++;
                // The first productive pass writes to reflection_classes_0, the next to
                // reflection_classes_1.
                String classesPath = PathNormalizer.canonicalPath(new File(reflectionClassesDir, "reflection_classes_" + runIndex));
                ReflectionSupport.copyReflectionClasses(new HashSet<>(reflectionBatch.values()), classesPath);
                try {
                    logger.log(String.format("Start running reflection jdeps for %d classes", reflectionBatch.size()));
                    jdepsRunner.run(classesPath, projectPath);
                    // Reloads every non-runtime dot in the jdeps output directory, so graphs for
                    // the new classes join the next pass's scan.
                    graphStore.updateFromDirectory(reflectionDotsDir, ReflectionSupport::isNotRuntimeDot);
                    Set<String> nodes = reflectionBatch.keySet();
                    // Only entries from this batch whose jar graph lacks them are given a jar path
                    // from the freshly loaded graphs.
                    assignDotNames(selectPendingClasses(nodes));
                    logger.log(String.format("Finished running reflection jdeps after %d classes", reflectionBatch.size()));
                } catch (Exception e) {
                    logger.log("Failed to run reflection jdeps and update dots: " + e.getMessage());
                    failed = true;
                }
                // The batch is replaced even after a failure, so its classes are not retried, and
                // reflectionClasses still marks them as known.
                reflectionBatch = new HashMap<>();
            }
        } while (found);
        dependencies.forEach((sourceEntry, destinationSet) -> {
            dependencyGraph.putIfAbsent(sourceEntry.getClassName(), new HashSet<>());
            dependencyGraph.get(sourceEntry.getClassName()).addAll(destinationSet.stream().map(JarClassEntry::getClassName).collect(Collectors.toList()));
        });
        extendDotGraphs();
        logger.log(String.format("Deleting %s", reflectionClassesDir));
        FileUtils.deleteQuietly(reflectionClassesDir);
        return failed;
    }

    /**
     * Gives each unassigned entry the jar path of the first graph, in map order, that has a vertex
     * labelled with its class name. That path is the classpath entry containing the dot file's
     * base name, or the base name itself when no entry matches. Matched entries are removed from
     * the list, so each one is assigned once.
     */
    private void assignDotNames(List<JarClassEntry> unassigned) {
        Iterator<Map.Entry<String, DotGraph>> graphIter = graphStore.graphsByPath.entrySet().iterator();
        while (graphIter.hasNext()) {
            Map.Entry<String, DotGraph> entry = graphIter.next();
            DotGraph graph = entry.getValue();
            Set<StringNode> vertexSet = graph.vertexSet();
            Iterator<StringNode> iterVertex = vertexSet.iterator();
            while (iterVertex.hasNext()) {
                 StringNode node = iterVertex.next();
                JarClassEntry temp = null;
                for (JarClassEntry entry2 : unassigned) {
                    if (node.getValue().equals(entry2.getClassName())) {
                        String dotPath = entry.getKey();
                        // Example: "/out/lib-a.jar.dot" gives the base name "lib-a.jar".
                        String dotName = new File(dotPath.replace(".dot", "")).getName();
                        String matchedPath;
                        if ((matchedPath = findClasspathEntry(dotName)) != null) {
                            entry2.jarPath = matchedPath;
                        } else {
                            entry2.jarPath = dotName;
                        }
                        temp = entry2;
                        break;
                    }
                }

                if (temp != null) {
                    unassigned.remove(temp);
                }
            }
        }
    }

    /**
     * Returns the first classpath entry that contains dotName as a substring, or null when none
     * does.
     */
    private String findClasspathEntry(String dotName) {
        for (String entry : ArchiveExtractor.splitPathList(projectPath)) {
            if (entry.contains(dotName)) {
                return entry;
            }
        }
        return null;
    }

    /**
     * From the recorded dependencies whose class is in nodes, keeps those with an unresolved jar
     * path, those with no graph found, and those whose graph has no vertex for the class. A class
     * depended on by several sources can appear more than once.
     */
    private List<JarClassEntry> selectPendingClasses(Set<String> nodes) {
        List<JarClassEntry> result = new LinkedList<>();
        List<JarClassEntry> values = dependencies.values().stream().flatMap(Collection::stream).filter(e -> nodes.contains(e.getClassName())).collect(Collectors.toList());
        for (JarClassEntry entry3 : values) {
            String jarPath = entry3.jarPath;
            DotGraph jarGraph;
            if (ReflectionSupport.isResolved(jarPath)) {
                jarGraph = loadDotGraph(jarPath);
            } else {
                jarGraph = null;
            }
            if (jarGraph != null) {
                if (jarGraph.vertexSet().stream().map(StringNode::getValue).noneMatch(value -> value.equals(entry3.getClassName()))) {
                    result.add(entry3);
                }
            } else {
                result.add(entry3);
            }
        }

        return result;
    }

    /**
     * Returns true only when resolving dependencies added classes. The reflection targets found
     * here are put into reflectionClasses before the size is taken, so they alone do not count as
     * progress.
     */
    private boolean expandFromGraph(Map<String, JarClassEntry> reflectionClasses, Map<String, JarClassEntry> reflectionBatch, String dotPath) {
        DotGraph graph = null;
        try {
            graph = graphStore.loadGraph(dotPath);
        } catch (final Exception ignored) {
            // a graph that cannot be loaded is reported below
        }
        if (graph == null) {
            logger.log("Failed to load graph for " + dotPath);
            failed = true;
            return false;
        }

        final DotGraph loadedGraph = graph;
        Set<StringNode> outgoingEdges = new HashSet<>();
        Set<StringNode> incomingEdges = new HashSet<>();
        Set<StringNode> unique = new HashSet<>();
        Map<StringNode, Set<StringNode>> edgesMap = new HashMap<>();
        graph.edgeSet().forEach(edge -> {
            StringNode source = loadedGraph.getEdgeSource(edge);
            StringNode target = loadedGraph.getEdgeTarget(edge);
            String targetVal = target.getValue();
            if (ReflectionSupport.isUsableLabel(targetVal)) {
                outgoingEdges.add(source);
                edgesMap.putIfAbsent(source, new HashSet<>());
                edgesMap.get(source).add(target);
                // The two checks cover both edge orders, so a source with a usable edge and a
                // reflection edge is marked whichever edge is seen first.
                if (incomingEdges.contains(source)) {
                    unique.add(source);
                }
            }

            if (ReflectionSupport.isReflectionApi(targetVal)) {
                incomingEdges.add(source);
                if (outgoingEdges.contains(source)) {
                    unique.add(source);
                }
            }

        });
        reflectionSources.addAll(unique.stream().map(StringNode::getValue).collect(Collectors.toList()));
        // Collects the targets of the marked sources; edgesMap only ever holds usable-label
        // targets.
        Set<StringNode> reflectionTargets = edgesMap.entrySet().stream().filter(e -> unique.contains(e.getKey())).map(Map.Entry::getValue).flatMap(Collection::stream).collect(Collectors.toSet());
        Set<JarClassEntry> newEntries = new HashSet<>();
        reflectionTargets.forEach(t -> {
            String label = t.getValue();
            String jarPath = DotGraphCache.sanitize(label);
            String className = DotGraphCache.signatureName(label).trim();
            if (!reflectionClasses.containsKey(className)) {
                // Keeps the text between the first "(" and the final character, so "x (lib.jar)"
                // yields "lib.jar".
                if (jarPath.contains("(")) {
                    jarPath = jarPath.substring(jarPath.indexOf("(") + 1, jarPath.length() - 1);
                }

                JarClassEntry entry = new JarClassEntry(jarPath, className);
                reflectionClasses.put(className, entry);
                newEntries.add(entry);
            }
        });
        int before = reflectionClasses.size();
        Set<JarClassEntry> depsBatch = new HashSet<>();
        Map<JarClassEntry, Set<JarClassEntry>> deps = dependencyResolver.resolveDependencies(newEntries, projectPath);
        deps.values().forEach(depsBatch::addAll);
        // A target with an unresolved jar path is only logged here, though its dependencies still
        // enter the batch below through depsBatch.
        deps.forEach((entry, destinationSet) -> {
            if (ReflectionSupport.isResolved(entry.jarPath)) {
                dependencies.putIfAbsent(entry, new HashSet<>());
                dependencies.get(entry).addAll(destinationSet);
            } else {
                logger.log("not analyzing super class " + entry.getClassName() + " with missing jar.");
            }

        });
        // Only classes not seen before enter the batch, so each class is copied and analysed at
        // most once.
        depsBatch.stream().filter(entry -> !reflectionClasses.containsKey(entry.getClassName())).forEach(entry -> {
            reflectionBatch.put(entry.getClassName(), entry);
            reflectionClasses.put(entry.getClassName(), entry);
        });
        return reflectionClasses.size() != before;
    }

    /**
     * For each source class, adds a vertex if it is missing, then adds a vertex labelled "Class
     * (jarName)" and an edge for each dependency. Each touched graph is handed to the store once,
     * with graphs deduplicated by identity.
     */
    private void extendDotGraphs() {
        logger.log("Extending dot graphs");
        Set<DotGraph> graphs = new HashSet<>();
        dependencies.forEach((sourceEntry, destinationSet) -> {
            String jarPath = sourceEntry.jarPath;
            DotGraph graph = loadDotGraph(jarPath);
            if (graph != null) {
                if (graphs.stream().noneMatch(dg -> {
                    if (dg == graph) {
                        return true;
                    }
                    return false;
                })) {
                    graphs.add(graph);
                }

                String className = sourceEntry.getClassName();
                if (!graph.containsNode(className)) {
                    StringNode sourceVertex = new StringNode(className, graph);
                    graph.addNode(sourceVertex);
                }

                StringNode sourceVertex = graph.getNode(className);
                for (JarClassEntry destEntry : destinationSet) {
                    DotGraph dotGraph = sourceVertex.owner;
                    StringNode destVertex = new StringNode(destEntry.getClassName() + " (" + destEntry.getJarName() + ")", dotGraph);
                    dotGraph.addNode(destVertex);
                    dotGraph.addEdge(sourceVertex, destVertex);
                }
            } else {
                logger.log("could not find dot graph for sourceEntry: " + sourceEntry.getClassName() + "jarPath: " + jarPath);
            }
        });
        graphStore.updateGraphs(graphs);
    }

    /**
     * An existing path ending in .dot is looked up as it is. Another existing path is looked up as
     * outputDir plus the file name plus ".dot", with doubled slashes or backslashes collapsed, so
     * "/libs/a.jar" maps to "<outputDir>/a.jar.dot". A path that does not exist is resolved
     * through findGraphByFile.
     */
    private DotGraph loadDotGraph(String classpathEntry) {
        if (new File(classpathEntry).exists()) {
            DotGraph graph;
            if (classpathEntry.endsWith(".dot")) {
                graph = graphStore.graphsByPath.get(classpathEntry);
            } else {
                String dotPath = (graphStore.outputDir + File.separator + new File(classpathEntry).getName() + ".dot").replace("\\\\", "\\").replace("//", "/");
                graph = graphStore.graphsByPath.get(dotPath);
            }
            return graph;
        }
        return graphStore.findGraphByFile(classpathEntry);
    }
}
