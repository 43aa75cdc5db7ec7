package via;

import com.google.common.collect.Sets;

import java.io.File;
import java.time.Instant;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.Stack;
import java.util.stream.Collectors;

import lombok.SneakyThrows;

import org.jgrapht.graph.DefaultDirectedGraph;
import org.jgrapht.graph.DefaultEdge;
import org.lorlerix.agent.via.api.InvocationType;

import lorlerix.analysis.utils.MessageCode;
import lorlerix.analysis.utils.ViaLogger;

@Deprecated
public class VulnerableEntryFinder implements EntryProvider {
    private Set<String> visitedFiles = new HashSet<>();
    private ViaLogger logger;
    private Map<String, Set<StringNode>> dependents;
    private Map<String, Integer> depths;
    private final int timeoutMillis;
    private final int maxWork;
    private Long startTime;
    private long work;
    private Map<String, Set<String>> dependencies;
    private Map<String, Set<String>> entries;
    private Map<String, InvocationType> invocationTypes;
    private Map<String, Set<String>> visitedFrom;
    protected Map<String, Set<String>> reverseEdges = new HashMap<>();
    /**
     * <code>null</code> until a summary graph has been found and loaded.
     */
    private DotGraph summaryGraph = null;
    private final StringPredicates fileFilter;
    private final Map<String, Set<StringNode>> resultsByFile = new HashMap<>();
    private final Map<Set<String>, Map<String, InvocationType>> cachedInvocationTypes = new HashMap<>();

    public VulnerableEntryFinder(Map<String, Set<String>> dependencies, Map<String, Integer> depths, int timeoutMillis,
                                 int maxWork, StringPredicates fileFilter) {
        this.dependencies = dependencies;
        this.depths = depths;
        entries = new HashMap<>();
        invocationTypes = new HashMap<>();
        this.timeoutMillis = timeoutMillis;
        this.maxWork = maxWork;
        this.fileFilter = fileFilter;
    }

    @Override
    public final Map<String, InvocationType> getInvocationTypes() {
        return new HashMap<>(invocationTypes);
    }

    @Override
    public final Map<String, Set<String>> getEntries() {
        return new HashMap<>(entries);
    }

    @Override
    @SneakyThrows
    public final Set<String> getVulnerableEntries(String appName, Set<String> vulnerableClasses,
                                                  String dotDir, DotGraphCache edgeProvider,
                                                  DependencyGraph fileOrganizer) {
        this.entries = new HashMap<>();
        invocationTypes.clear();
        Set<String> vulnerableEntries = new HashSet<>();
        // Results are cached per exact set of vulnerable classes, and their invocation types by
        // this instance; a null value marks an earlier failed run, so a repeat call throws instead
        // of recomputing.
        if (fileOrganizer.cachedResults.containsKey(vulnerableClasses)) {
            Pair2<Set<String>, Map<String, Set<String>>> pair = fileOrganizer.cachedResults.get(vulnerableClasses);
            if (pair == null) {
                // an earlier run for these classes failed
                throw new ScanException("Entry getter error for:" + vulnerableClasses);
            }
            vulnerableEntries = pair.first;
            this.entries = pair.second;
            invocationTypes.putAll(cachedInvocationTypes.getOrDefault(vulnerableClasses, new HashMap<>()));
            if (vulnerableEntries == null) {
                throw new ScanException("Entry getter error for:" + vulnerableClasses);
            }
        } else {
            try {
                this.logger = ViaLogger.getInstance();
                logMessage("start getFilesContainingVulnerableStrings" +
                        vulnerableClasses.toString() + ", time=" + Instant.now().toEpochMilli());
                logMessage("start build VulnerabilityEntryGetter ");
                if (!vulnerableClasses.isEmpty()) {
                    // Starting time and work are reset on every uncached call, so the timeout
                    // budget applies per call, not per instance.
                    this.startTime = Instant.now().toEpochMilli();
                    this.work = 0;
                    this.loadEdgesFromGraph(edgeProvider);

                    this.collectEntries(vulnerableClasses, dotDir, appName, edgeProvider, fileOrganizer, vulnerableEntries);
                    // Only a non-empty class set is cached, so an empty set always returns an
                    // empty result and leaves the cache alone.
                    fileOrganizer.cachedResults.put(vulnerableClasses, new Pair2<>(vulnerableEntries, this.entries));
                    cachedInvocationTypes.put(vulnerableClasses, new HashMap<>(invocationTypes));
                }
            } catch (Exception e) {
                // Stores a null marker before rethrowing so later calls for the same classes fail
                // fast.
                fileOrganizer.cachedResults.put(vulnerableClasses, null);
                throw e;
            }
        }
        return vulnerableEntries;
    }

    private void logMessage(String message) {
        this.logger.log(message);
    }

    @SneakyThrows
    private DotGraph loadGraph(String dotFile, DotGraphCache edgeProvider) {
        DotGraph graph = null;
        try {
            graph = edgeProvider.loadGraph(dotFile);
            // Replaces the predecessor map used by expandReachable; it must run before each
            // expansion so that lookups use the graph just loaded.
            dependents = edgeProvider.edgesByGraph.get(dotFile);
        } catch (Exception e) {
            this.logger.error(MessageCode.EUA030, "", e.getMessage());
            throw new AnalysisException2(e.getMessage());
        }
        return graph;
    }

    /**
     * Collect reachable entries starting from {@code vulnerableClasses}, visiting the dot-files that reference them
     * and walking each graph backwards.
     *
     * @param vulnerableClasses    A set of vulnerable classes from which the search starts.
     * @param dotDir               The directory containing the graphs.
     * @param appName              Dot-files whose name contains it belong to the application.
     * @param edgeProvider         The {@link DotGraphCache} providing the graphs and their reversed edges.
     * @param fileOrganizer        Finds the dot-files that contain a given name.
     * @param vulnerableReferences Used to aggregate the set of reachable references.
     */
    protected void collectEntries(final Set<String> vulnerableClasses, final String dotDir, final String appName,
                                  final DotGraphCache edgeProvider, final DependencyGraph fileOrganizer,
                                  final Set<String> vulnerableReferences) {
        final Map<String, Set<String>> affectedFiles = new HashMap<>();
        visitedFrom = new HashMap<>();
        resultsByFile.clear();

        // Dot-files are popped last-in first-out, and a file can be pushed again from a different
        // predecessor file, so one file may be processed more than once.
        final Stack<String> worklist = new Stack<>();
        processFrontier(dotDir, fileOrganizer, affectedFiles, worklist, vulnerableClasses, "initial");

        while (!worklist.isEmpty()) {
            checkTimeout();

            final String dotFile = worklist.pop();
            final Set<String> frontier = affectedFiles.get(dotFile);
            // A file counts as application code only when its name contains appName; this decides
            // whether matches get recorded and filtered.
            final boolean defined = new File(dotFile).getName().contains(appName);

            DotGraph dotGraph = loadGraph(dotFile, edgeProvider);
            Set<StringNode> matchingVertices = collectMatchingVertices(frontier, dotGraph, defined);
            // Merging is done before expansion so that matchingVertices holds only vertices not
            // seen in earlier visits of this file, which keeps repeated visits from expanding the
            // same vertices again.
            mergeResults(dotFile, matchingVertices);

            final Set<String> predecessors = expandReachable(matchingVertices, defined, vulnerableReferences);
            processFrontier(dotDir, fileOrganizer, affectedFiles, worklist, predecessors, dotFile);
        }
    }

    /**
     * Starting from the given {@code frontier} of vertices, perform a backwards BFS traversal of the graph.
     *
     * @param frontier             The initial frontier of vertices.
     * @param defined              Whether the initial {@code frontier} belongs to the app/framework, as opposed to
     *                             extensions.
     * @param vulnerableReferences The set of reachable references found so far. When {@code defined}, each newly
     *                             reached source is recorded and added to this set if the filter excludes it.
     * @return The set of reachable nodes.
     */
    private Set<String> expandReachable(Set<StringNode> frontier, boolean defined, Set<String> vulnerableReferences) {
        final Set<StringNode> visited = new HashSet<>();
        final Set<String> ret = new HashSet<>();

        // Frontier vertices are always returned as reachable; for application files each one is
        // also recorded as matching itself.
        for (final StringNode fe : frontier) {
            ret.add(fe.getValue());
            if (defined)
                recordMatch(vulnerableReferences, fe, fe);
        }

        final Queue<StringNode> queue = new LinkedList<>(frontier);
        while (!queue.isEmpty()) {
            final StringNode fe = queue.poll();
            final String dest = fe.getValue();
            recordInvocationType(defined, dest);

            // In extension files every vertex is expanded, while in application files expansion
            // stops at vertices the filter does not include.
            boolean include = !defined || fileFilter.isIncluded(dest);
            if (include) {
                final Set<StringNode> preds = this.dependents.getOrDefault(dest, new HashSet<>());
                for (final StringNode node : preds) {
                    // A node can be enqueued more than once before it is marked visited, because
                    // visited is updated only after its own predecessors have been scanned.
                    if (node == null || visited.contains(node)) continue;

                    if (defined) {
                        recordMatch(vulnerableReferences, fe, node);
                    }
                    final String source = node.getValue();
                    recordEntry(source, fe.getValue());
                    recordInvocationType(defined, source);
                    ret.add(node.getValue());
                    queue.add(node);
                }
                // Work counts the predecessor edges scanned, including those skipped as null or
                // visited.
                addWork(preds.size());
            }
            visited.add(fe);
            checkTimeout();
        }
        return ret;
    }

    protected final void addWork(int w) {
        this.work += w;
    }

    /**
     * The first recorded type for a name wins; extracted archives always count as framework,
     * whatever the file.
     */
    protected final void recordInvocationType(boolean defined, String dest) {
        InvocationType invocationType = invocationTypeOf(defined);

        if (ArchiveExtractor.wasExtracted(dest)) {
            invocationType = InvocationType.FRAMEWORK;
        }

        invocationTypes.putIfAbsent(dest, invocationType);
    }

    private static InvocationType invocationTypeOf(boolean defined) {
        return (defined) ? InvocationType.APPLICATION : InvocationType.EXTENSION;
    }

    /**
     * Throw if both the maximum amount of time and work have been exceeded.
     */
    @SneakyThrows
    protected final void checkTimeout() {
        if (isTimedOut()) {
            final String message = String.format(
                    "Vulnerability entry phase reached timeout [threshold=%d(ms)]", this.timeoutMillis);
            logger.log(MessageCode.EUA040 + ": " + String.join(System.lineSeparator(), message));
            throw new ScanException(message);
        }
    }

    private boolean isTimedOut() {
        return isTimeElapsed() && isWorkExceeded();
    }

    private boolean isWorkExceeded() {
        return this.work > this.maxWork;
    }

    private boolean isTimeElapsed() {
        return Instant.now().toEpochMilli() - this.startTime > this.timeoutMillis;
    }

    private void recordMatch(Set<String> vulnerableReferences, StringNode fe, StringNode node) {
        final String source = node.getValue();
        final String dest = fe.getValue();
        // A source already in vulnerableReferences is skipped, so its dependency edge and depth
        // are recorded only once.
        if (!vulnerableReferences.contains(source)) {
            visitedFiles.add(new File(source).getPath());
            // Add an edge from the matching vertex to the vulnerable vertex. Essentially, reverse all the
            // edges in the reverse graph which make up the path from the source entry-point to the vulnerable vertex.
            addDependency(dest, source);
            updateDepth(dest, source);
            // Excluded sources are the entries reported to the caller; included ones only keep the
            // backward walk going.
            if (fileFilter.isExcluded(source)) {
                vulnerableReferences.add(source);
            }
        }
    }

    /**
     * A dest with no recorded depth is treated as a root, giving the source depth 0; otherwise the
     * source is one deeper, for example dest 2 gives source 3. A later path overwrites an earlier
     * depth.
     */
    private void updateDepth(final String dest, final String source) {
        // Increase the depth by one, for keeping track of the distance
        // from the vulnerable node in the final graph.
        if (!depths.containsKey(dest)) {
            depths.put(source, 0);
        } else {
            depths.put(source, depths.get(dest) + 1);
        }
    }

    private void addDependency(final String dest, final String source) {
        // prevent self-loop
        if (!source.equals(dest)) {
            // Set union merges a new dest set with the existing one for this source.
            dependencies.merge(source, Sets.newHashSet(dest), Sets::union);
        }
    }

    /**
     * Pushes each file holding one of the references, unless the file was already reached from
     * visitedFile; the classes found are added to what that file must match.
     */
    private void processFrontier(final String dotDir, final DependencyGraph fileOrganizer,
                                 final Map<String, Set<String>> affectedFiles,
                                 final Stack<String> result, final Set<String> references, final String visitedFile) {
        Map<String, Set<String>> classesByFile = mapSourcesToTargets(dotDir, fileOrganizer, references, visitedFile);

        classesByFile.forEach((file, classes) -> {
            if (!visitedFrom.containsKey(file) || !visitedFrom.get(file).contains(visitedFile)) {
                // Record that we visited this file now to prevent visiting again
                visitedFrom.putIfAbsent(file, new HashSet<>());
                visitedFrom.get(file).add(visitedFile);
                // Record that the list of found classes is reachable from this file
                affectedFiles.putIfAbsent(file, new HashSet<>());
                affectedFiles.get(file).addAll(classes);
                visitedFiles.add(new File(file).getPath());
                // Avoids a duplicate stack entry while the file is still waiting; after it is
                // popped, it can be pushed again.
                if (!result.contains(file))
                    result.add(file);
            }
        });
    }

    private Map<String, Set<String>> mapSourcesToTargets(final String dotDir, final DependencyGraph fileOrganizer,
                                                         final Set<String> targets, final String visitedFile) {
        final Map<String, Set<String>> sourcesByTarget = new HashMap<>();
        for (final String target : targets) {
            final Set<String> matches = fetchEntries(target, fileOrganizer, dotDir, visitedFile);
            for (final String match : matches) {
                sourcesByTarget.putIfAbsent(match, new HashSet<>());
                sourcesByTarget.get(match).add(target);
            }
        }
        return sourcesByTarget;
    }

    @SneakyThrows
    private Set<String> fetchEntries(final String target, final DependencyGraph fileOrganizer, final String dotDir,
                                     final String visitedFile) {
        // Skips files already reached from this same predecessor file, which keeps the file loop
        // finite.
        return fileOrganizer.findFilesContaining(dotDir, getPredecessors(visitedFile), target).stream()
                .filter(x -> !visitedFrom.containsKey(x) || !visitedFrom.get(x).contains(visitedFile))
                .collect(Collectors.toSet());
    }

    private Set<String> getPredecessors(final String visitedFile) {
        // The "initial" marker has no predecessors, so the first search passes an empty set.
        if ("initial".equals(visitedFile)) {
            return new HashSet<>();
        }
        return reverseEdges.getOrDefault(visitedFile, new HashSet<>());
    }

    protected static String getBaseName(String path) {
        return new File(path).getName().replace(".dot", "");
    }

    /**
     * Builds a map from target to sources out of the summary graph; this lets later file searches
     * use the predecessors of a visited file.
     */
    private void loadEdgesFromGraph(DotGraphCache edgeProvider) {
        DotGraph summaryGraph = getSummaryGraph(edgeProvider);
        if (summaryGraph != null) {
            Set<DefaultEdge> edgeSet = summaryGraph.edgeSet();
            for (DefaultEdge edge : edgeSet) {
                StringNode dest = summaryGraph.getEdgeTarget(edge);
                StringNode source = summaryGraph.getEdgeSource(edge);
                this.reverseEdges.putIfAbsent(dest.getValue(), new HashSet<>());
                this.reverseEdges.get(dest.getValue()).add(source.getValue());
            }
        }
    }

    /**
     * Load the {@link DotGraph} representing the summary graph. If no summary graph exists, <code>null</code> is
     * returned.
     */
    protected final DotGraph getSummaryGraph(final DotGraphCache edgeProvider) {
        // The lookup is repeated while no summary graph is found; once a graph loads, it is cached
        // for the life of the instance.
        if (summaryGraph == null) {
            String filepath = findSummaryGraphPath(edgeProvider);
            if (filepath != null) {
                summaryGraph = loadGraph(filepath, edgeProvider);
            }
        }
        return summaryGraph;
    }

    /**
     * Return the path to the summary graph for the given object, or <code>null</code> if no such summary graph exists.
     */
    @SneakyThrows
    private static String findSummaryGraphPath(final DotGraphCache edgeProvider) {
        if (edgeProvider.outputDir != null) {
            File[] dotFiles = new File(edgeProvider.outputDir).listFiles();
            if (dotFiles != null) {
                for (File file : dotFiles) {
                    // The first file whose name starts with "summarygraph" is used; the listing
                    // order depends on the file system.
                    if (file.getName().startsWith("summarygraph")) {
                        return file.getCanonicalPath();
                    }
                }
            }
        }

        return null;
    }

    private Set<StringNode> collectMatchingVertices(Set<String> vulnerableClasses,
                                                    DefaultDirectedGraph<StringNode, DefaultEdge> dependencyGraph,
                                                    boolean defined) {
        Set<StringNode> matchingVertices = new HashSet<>();
        for (StringNode vertex : dependencyGraph.vertexSet()) {
            for (DefaultEdge edge : dependencyGraph.outgoingEdgesOf(vertex)) {
                StringNode dest = dependencyGraph.getEdgeTarget(edge);
                String calleeName = DotGraphCache.sanitize(dest.getValue());
                // Callee names with a parameter list are compacted so they can match the plain
                // class names in vulnerableClasses.
                if (calleeName.contains("(")) {
                    calleeName = DotGraphCache.compactSignature(calleeName);
                }
                // Every outgoing edge is recorded as an entry, whether or not it matches a
                // vulnerable class.
                if (vulnerableClasses.contains(calleeName)) {
                    matchingVertices.add(vertex);
                }
                String source = vertex.getValue();
                recordInvocationType(defined, source);
                recordEntry(source, calleeName);
            }
        }

        return matchingVertices;
    }

    protected final void recordEntry(String source, String calleeName) {
        if (!entries.containsKey(source)) {
            entries.put(source, new HashSet<>());
        }
        entries.get(source).add(calleeName);
    }

    private void mergeResults(String dotFile, Set<StringNode> matchingVertices) {
        // If the graph file has been read before, combine the results: keep only
        // the new vertices in matchingVertices and add them to the stored ones.
        if (resultsByFile.containsKey(dotFile)) {
            Set<StringNode> vertices = resultsByFile.get(dotFile);
            // Leaves only the vertices not stored before in matchingVertices; the caller then
            // expands just those.
            matchingVertices.removeAll(Sets.intersection(vertices, matchingVertices));
            vertices.addAll(matchingVertices);
        } else {
            resultsByFile.put(dotFile, matchingVertices);
        }
    }
}
