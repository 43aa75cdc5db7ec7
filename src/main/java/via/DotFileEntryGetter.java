/*
 * Finds the application entries that reach given vulnerable classes by reading every dot-file of
 * one directory into a single graph whose edges point from callee to caller, then walking it
 * breadth-first from those classes. The first getVulnerableEntries call fixes the directory and
 * builds the graph once. buildAggregatedGraph fills the shared maps (invocation types,
 * caller-to-callee edges, application vertices) that collectAppEntries and the getters later read.
 * Each walk also writes distances into depths, which keeps values from earlier calls.
 */
package via;

import java.io.File;
import java.io.IOException;
import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import lombok.SneakyThrows;

import org.jgrapht.graph.DefaultEdge;
import org.lorlerix.agent.via.api.InvocationType;

import lorlerix.analysis.utils.MessageCode;
import lorlerix.analysis.utils.ViaLogger;

/**
 * An implementation of {@link EntryProvider} that builds an aggregated, reversed graph from all the dot-files of a
 * directory and walks it from the vulnerable classes to the application entries.
 * <p>
 * The distance of each entry found is recorded in the {@link #depths} map.
 * </p>
 */
public class DotFileEntryGetter implements EntryProvider {
    private static final ViaLogger logger = ViaLogger.getInstance();

    /**
     * Contains the all the graphs read from the dot-directory.
     */
    private final Map<File, DotGraph> graphsByFile;

    /**
     * Keyed by parameter-stripped node value; filled while vertices are added in
     * buildAggregatedGraph and returned as is, not copied, by getInvocationTypes.
     */
    private final Map<String, InvocationType> invocationTypes;
    /**
     * Vertices typed APPLICATION or FRAMEWORK; only these are tested against the file filter
     * during the walk, every other vertex is always traversed further.
     */
    private final Set<StringNode> appVertices;
    private final StringPredicates fileFilter;
    private AnalysisSettings config;

    /**
     * The directory containing the graphs for which this object was constructed
     */
    private File dotDir;

    private DotGraph aggregatedGraph;
    /**
     * Per dot-file, the distinct callee nodes marked "(not found)"; used so each one is warned
     * about once per file.
     */
    private final Map<File, Set<StringNode>> unknownSourceRefs;
    private String appName;
    /**
     * Maps a caller's stripped name to the stripped names it calls, gathered from every edge kept
     * in the aggregated graph; returned as is by getEntries.
     */
    private Map<String, Set<String>> callEdges;

    /**
     * Depth of an entry: 0 when the node it was reached from has no recorded depth, else that
     * depth plus one. Never cleared, so values carry over between calls.
     */
    Map<String, Integer> depths = new HashMap<>();

    /**
     * Only allocates empty state; nothing is read until the first getVulnerableEntries call builds
     * the aggregated graph.
     */
    public DotFileEntryGetter(final StringPredicates fileFilter, AnalysisSettings config) {
        this.fileFilter = fileFilter;
        this.config = config;
        graphsByFile = new HashMap<>();
        aggregatedGraph = new DotGraph(DefaultEdge.class);
        invocationTypes = new HashMap<>();
        callEdges = new HashMap<>();
        appVertices = new HashSet<>();
        unknownSourceRefs = new HashMap<>();
    }


    @Override
    public final Map<String, InvocationType> getInvocationTypes() {
        return invocationTypes;
    }

    @Override
    public final Map<String, Set<String>> getEntries() {
        return callEdges;
    }

    @Override
    @SneakyThrows
    public Set<String> getVulnerableEntries(final String appName, final Set<String> vulnerableClasses,
                                            final String dotDirPath, final DotGraphCache dotFileEntryGetter,
                                            final DependencyGraph fileOrganizer) {
        // Updated on every call, but it only affects invocation typing inside
        // buildAggregatedGraph, which runs on the first call alone.
        this.appName = appName;

        // Made absolute so the same relative path given on a later call compares equal to the
        // stored directory.
        final File dotDir = new File(dotDirPath).getAbsoluteFile();
        if (this.dotDir == null) {
            this.dotDir = dotDir;
            buildAggregatedGraph(dotDir);
        } else {
            // A different directory would need a new aggregated graph and fresh maps, so it is
            // rejected rather than mixing graphs.
            if (!this.dotDir.equals(dotDir)) {
                throw new AnalysisException2("Unsupported state. This instance can't be " +
                        "reused with different DOT directories.");
            }
        }
        return collectAppEntries(vulnerableClasses);
    }

    /**
     * Breadth-first walk over caller edges: in the aggregated graph outgoing edges lead to
     * callers. Application and framework vertices are expanded only when the filter includes them
     * and reported only when it excludes them, so one vertex can be reported, expanded, both or
     * neither.
     */
    private Set<String> collectAppEntries(final Set<String> vulnerableClasses) {
        logger.debug("Getting app entries for " + vulnerableClasses);

        // Classes that are not found in the graph are skipped
        final Set<StringNode> vulnerableRoots = new HashSet<>();
        // Example: with vulnerable classes {a.V, b.W} and only a.V in the graph, the walk starts
        // from a.V alone and b.W is just logged.
        for (final String vulnerableClass : vulnerableClasses) {
            final StringNode root = aggregatedGraph.findVertex(vulnerableClass);
            if (root != null) {
                vulnerableRoots.add(root);
                continue;
            }
            logger.debug("Vulnerable class not found in aggregated reverse dot graph: " + vulnerableClass);
        }

        final Set<String> ret = new HashSet<>();
        final Set<StringNode> targetEntries = new HashSet<>();
        // Roots count as enqueued from the start, so a cycle leading back to a vulnerable class
        // does not queue it again.
        final Set<StringNode> enqueued = new HashSet<>(vulnerableRoots);
        final Queue<StringNode> queue = new ArrayDeque<>(vulnerableRoots);
        while (!queue.isEmpty()) {
            final StringNode fe = queue.poll();
            // The callers of fe, collected into a set so several edges to one caller are handled
            // once.
            final Set<StringNode> pre = aggregatedGraph.outgoingEdgesOf(fe)
                    .stream().map(aggregatedGraph::getEdgeTarget)
                    .collect(Collectors.toSet());

            for (StringNode node : pre) {
                if (appVertices.contains(node)) {
                    //update depths
                    final String src = fe.getValue();
                    final String x = node.getValue();
                    // A root or non-application vertex never gets a depth of its own, so its
                    // application callers get 0; a caller reached from an entry with depth 1 gets
                    // 2. A caller reached from several nodes keeps the last value written.
                    if (!depths.containsKey(src)) {
                        depths.put(x, 0);
                    } else {
                        depths.put(x, depths.get(src) + 1);
                    }
                    //check if value is filtered
                    final String value = node.getValue();
                    if (fileFilter.isExcluded(value)) {
                        targetEntries.add(node);
                    }
                    if (fileFilter.isIncluded(value)) {
                        enqueueUnvisited(enqueued, queue, node);
                    }
                } else {
                    // Vertices outside application and framework code are always traversed,
                    // letting the walk pass through extension code to reach application callers.
                    enqueueUnvisited(enqueued, queue, node);
                }
            }
        }
        targetEntries.stream().map(StringNode::getValue).forEach(ret::add);

        logger.debug("Found the following app entries: " + ret);

        return ret;
    }

    /**
     * Marks a node when it is queued rather than when it is polled, so each node enters the queue
     * at most once and the walk ends on cyclic graphs.
     */
    private static void enqueueUnvisited(final Set<StringNode> enqueued, final Queue<StringNode> queue,
                                         final StringNode node) {
        if (!enqueued.contains(node)) {
            queue.add(node);
            enqueued.add(node);
        }
    }

    /**
     * Traverse the given directory and, for each dot-file a new {@link DotGraph} is created and added to
     * {@link #graphsByFile}. After all graphs are created a post-processing step populates the {@link #aggregatedGraph}
     * with all the reversed edges, which is then written to disk.
     */
    @SneakyThrows
    private void buildAggregatedGraph(File dotDir) {
        logger.debug("Building aggregated dot-graph for " + dotDir);

        // listFiles returns null when the path is not a readable directory; that case and an empty
        // directory both end the analysis.
        File[] inputFiles = dotDir.listFiles();
        if (inputFiles == null || inputFiles.length == 0) {
            logger.error(MessageCode.EUA030, "" , "Invalid dot dir");
            throw new AnalysisException2("Invalid dot dir " + dotDir);
        }

        // Build all the graphs and store them in graphsByFile
        Arrays.stream(inputFiles).filter(this::isDotFile)
                .filter(f -> !f.getName().equals("summary.dot"))
                .collect(Collectors.toList())
                .forEach((File f) -> {
                    // Absolute paths key graphsByFile, so a file is parsed at most once;
                    // summary.dot was filtered out above and never joins the aggregation.
                    File file = f.getAbsoluteFile();
                    if (graphsByFile.containsKey(file)) {
                        logger.warn("Already read dot file " + file);
                        return;
                    }

                    // A read failure becomes an AnalysisException2 in readDotGraph, so one
                    // unreadable file stops the whole build.
                    DotGraph dotGraph = readDotGraph(file);
                    this.graphsByFile.put(file, dotGraph);
                });

        // We need two steps to build the full aggregated ("reversed") dot-graph:
        //     1. add the vertices with outgoing edges from all graphs to the aggregated dot-graph
        //     2. add all edges from each graph whose vertices are both in the aggregated dot-graph.

        // Step1 create vertices
        this.graphsByFile.forEach((file, dotGraph) -> {
            // Only callers are added: a vertex becomes a node only if some file shows it calling
            // something.
            Predicate<StringNode> hasOutgoingEdges = (v) -> !dotGraph.outgoingEdgesOf(v).isEmpty();
            dotGraph.vertexSet().stream()
                    .filter(hasOutgoingEdges)
                    .collect(Collectors.toSet())
                    .forEach((v) -> {
                        // Example: "a.B.m(int)" becomes "a.B.m", so overloads and calls seen in
                        // different files merge into one aggregated node.
                        StringNode stringNode = stripParameters(v);
                        aggregatedGraph.addNode(stringNode);
                        // Set invocation type
                        // Extracted archives: framework
                        // Dot-file name contains app name: application
                        // Other: extension
                        InvocationType invocationType;
                        // Extraction wins over file naming: an extracted node is FRAMEWORK even in
                        // a file named after the app. Because put overwrites, a name found in
                        // several files keeps the type from the file visited last in
                        // graphsByFile's iteration order.
                        if (ArchiveExtractor.wasExtracted(stringNode.getValue())) {
                            invocationType = InvocationType.FRAMEWORK;
                        } else if (file.getName().contains(appName)) {
                            invocationType = InvocationType.APPLICATION;
                        } else {
                            invocationType = InvocationType.EXTENSION;
                        }
                        invocationTypes.put(stringNode.getValue(), invocationType);
                        // EXTENSION vertices are left out, so the walk in collectAppEntries never
                        // stops at them.
                        if (invocationType == InvocationType.APPLICATION || invocationType == InvocationType.FRAMEWORK) {
                            appVertices.add(stringNode);
                        }
                    });
        });

        // Step2 add edges
        for (Map.Entry<File, DotGraph> e : this.graphsByFile.entrySet()) {
            File file = e.getKey();
            DotGraph dotGraph = e.getValue();
            Set<DefaultEdge> edges = dotGraph.edgeSet();
            for (DefaultEdge edge : edges) {
                StringNode dest = dotGraph.getEdgeTarget(edge);
                StringNode source = dotGraph.getEdgeSource(edge);
                // Calls whose target is marked "(not found)" get no edge; the per-file set makes
                // the warning fire only the first time a node is seen in that file.
                if (dest.getValue().contains("(not found)")) {
                    unknownSourceRefs.putIfAbsent(file, new HashSet<>());
                    if (unknownSourceRefs.get(file).add(dest)) {
                        logger.warn(
                                String.format("Dot file %s references a node [%s] with an unknown source jar",
                                        file, dest));
                    }
                } else {
                    StringNode normalizedDest = stripParameters(dest);
                    StringNode normalizedSource = stripParameters(source);
                    // Both endpoints must already be step-1 vertices; since only callers were
                    // added there, a call to a method that calls nothing itself is dropped.
                    if (aggregatedGraph.containsVertex(normalizedSource) && aggregatedGraph.containsVertex(normalizedDest)) {
                        // Reversed: the edge runs from callee to caller so the walk moves from
                        // vulnerable classes toward their callers, while callEdges keeps the
                        // forward caller-to-callee direction.
                        aggregatedGraph.addEdge(normalizedDest, normalizedSource);
                        callEdges.putIfAbsent(normalizedSource.getValue(),new HashSet<>());
                        callEdges.get(normalizedSource.getValue()).add(normalizedDest.getValue());
                    }

                }
            }
        }

        // Write aggregated graph to disk
        File aggregatedDir = new File(dotDir, "aggregated_reverse");
        aggregatedDir.mkdirs();
        // Named after the runtime path's last component, e.g. runtimePath "/opt/app.jar" gives
        // aggregated_reverse/app.jar.dot under the dot directory.
        String aggregatedGraphPath = PathNormalizer.canonicalPath(new File(aggregatedDir,
                new File(this.config.runtimePath).getName() + ".dot"));
        new DotGraphCache().writeGraph(aggregatedGraphPath, aggregatedGraph);
        logger.debug("Finished building aggregated dot-graph for " + dotDir);
    }

    /**
     * Accepts a StringNode instance and returns a new instance without the parameter list.
     */
    private static StringNode stripParameters(StringNode fe) {
        // Cuts at the first "(" and trims, e.g. "a.B.m (int)" gives "a.B.m"; a value without "("
        // returns the same instance unchanged.
        String v = fe.getValue();
        if (v.contains("(")) {
            v = v.substring(0, v.indexOf("(")).trim();
            return new StringNode(v, fe.owner);
        } else {
            return fe;
        }
    }

    @SneakyThrows
    private static DotGraph readDotGraph(File file) {
        // An IOException is logged with the EUA030 code and rethrown as AnalysisException2; other
        // exceptions propagate unchanged.
        try {
            return DotGraphCache.readGraph(file.toString());
        } catch (IOException e) {
            String message = "Failed reading dot " + file;
            logger.error(MessageCode.EUA030, "", message);
            throw new AnalysisException2(message);
        }
    }

    private boolean isDotFile(File file) {
        // Lower-cased with the ROOT locale, so "Calls.DOT" is accepted whatever the default locale
        // is.
        return file.getName().toLowerCase(Locale.ROOT).endsWith(".dot");
    }

}
