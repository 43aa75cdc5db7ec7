/*
 * Finds chains of module files that lead from a project's own files down to given vulnerable
 * module files, using a directed file graph. collectPaths first fills packageDependencies by
 * walking edges backwards from the vulnerable files (buildDependencyMap). It then runs a
 * depth-first findPaths from each recorded dependent inside the project, puts the files on the
 * found chains into entryModules, and widens that set forward through the graph (expandFiles).
 * packageDependencies is instance state that is cleared and refilled on every collectPaths call.
 * computeResult caches the DOT output per project file and vulnerable-package list.
 */
package via;

import com.google.common.cache.Cache;
import com.google.common.cache.CacheBuilder;
import com.google.common.collect.Sets;

import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import lombok.SneakyThrows;
import org.apache.commons.io.FileUtils;
import org.apache.commons.lang.StringUtils;
import org.jgrapht.graph.DefaultDirectedGraph;
import org.jgrapht.graph.DefaultEdge;

import lorlerix.analysis.utils.MessageCode;
import lorlerix.analysis.utils.ViaLogger;
import lorlerix.analysis.vulnerabilities.JavaScript.PackageIdentifier;

/**
 * Analyze package dependencies
 */
public final class PackageDependencyAnalyzer {
    private static final ViaLogger logger = ViaLogger.getInstance();
    /**
     * Maps an edge source path to the edge targets matched during the backward walk, so each key
     * depends on every path in its set.
     */
    private final Map<String, Set<String>> packageDependencies = new HashMap<>();
    /**
     * No size or expiry limit is set, so entries stay for the analyzer's lifetime.
     */
    private final Cache<Pair2<File, List<PackageIdentifier>>, String> resultCache = CacheBuilder.newBuilder().build();

    /**
     * Can be used to check if ancestor is a node_modules ancestor of modulePath.
     *
     * @param ancestor ancestor DIR
     * @param modulePath module in node_modules DIR
     *
     * @return true if ancestor is a node_modules ancestor of modulePath
     */
    public static boolean isAncestor(File ancestor, File modulePath) {
        File ancestorFile;
        File moduleFile;
        try {
            ancestorFile = ancestor.getCanonicalFile();
            moduleFile = modulePath.getCanonicalFile();
        } catch (IOException e) {
            // Paths that cannot be canonicalized count as unrelated.
            return false;
        }
        // Climbs upward from the module; a directory named node_modules that is reached before the
        // ancestor ends the search. Example: ancestor /app and /app/src/i.js reaches /app, so
        // true; /app/node_modules/x/i.js hits /app/node_modules first, so false; ancestor
        // /app/node_modules matches before its name is checked, so true.
        File file = moduleFile;
        while (file != null) {
            if (file.equals(ancestorFile)) {
                return true;
            }
            if (file.getName().equals("node_modules")) {
                return false;
            }

            file = file.getParentFile();
        }

        //no ancestor found
        return false;
    }

    /**
     * Logs an error that names the module root and lists its files with the ModuleExtensions
     * extensions, searched recursively; files whose path relative to the root contains
     * node_modules are left out, and the rest are resolved back to absolute paths.
     */
    public static void reportMissingEntry(final MessageCode messageCode, final String canonicalPath, final File expectedEntry) {
        File moduleRoot = toCanonicalFile(canonicalPath);
        String logMessage = String.format(" The module %s does not point to a valid entry file (%s).", moduleRoot.getName(), moduleRoot);
        String errorMessage =
                String.format("%s Main entry file=%s, Files in node_modules folder=%s", logMessage, expectedEntry, FileUtils.listFiles(moduleRoot, ModuleExtensions.extensions, true).stream()
                        .map(f -> moduleRoot.toURI().relativize(f.toURI()))
                        .filter(f -> !f.toString().contains("node_modules"))
                        .map(f -> moduleRoot.toURI().resolve(f).getPath())
                        .collect(Collectors.toSet()));
        logger.error(messageCode, logMessage, errorMessage);
    }

    /**
     * Falls back to the non-canonical file when canonicalization fails, logging the failure.
     */
    private static File toCanonicalFile(String canonicalPath) {
        File moduleRoot = new File(canonicalPath);
        try {
            moduleRoot = moduleRoot.getCanonicalFile();
        } catch (IOException e) {
            logger.log("Failed to get canonical file of " + canonicalPath + "IOException :" + e.getMessage());
        }
        return moduleRoot;
    }

    /**
     * Depth-first search through packageDependencies that returns each chain from dependency to a
     * vulnerable entry. visited is shared by all branches of one search, so a node reached once is
     * not explored again. Example: A->B, A->C, C->B, B->V with V vulnerable yields only [A,B,V]. A
     * vulnerable node ends its branch, so its own dependencies are not followed.
     */
    private Set<List<String>> findPaths(String dependency, Set<String> visited, Predicate<String> isKnownVulnerable) {
        Set<List<String>> foundPaths = new HashSet<>();

        if (visited.contains(dependency)) {
            return foundPaths;
        }

        visited.add(dependency);

        if (isKnownVulnerable.test(dependency)) {
            return Collections.singleton(Collections.singletonList(dependency));
        }

        // A dependency with no entry in the map has no further dependencies.
        Set<String> deps = packageDependencies.getOrDefault(dependency, Collections.emptySet());

        for (String parent : deps) {
            Set<List<String>> paths = findPaths(parent, visited, isKnownVulnerable);
            for (List<String> path : paths) {
                LinkedList<String> newPath = new LinkedList<>();
                // A new list is built for each child path with this dependency in front; the child
                // lists stay unchanged.
                newPath.addFirst(dependency);
                newPath.addAll(path);
                foundPaths.add(newPath);
            }
        }
        return foundPaths;
    }

    /**
     * Computes paths of vulnerable packages in a DOT DAG.
     *
     * @param moduleFiles dot module keys
     * @param entryModules receives the files on the found paths
     * @param flatGraph vertices
     * @param projectFile module
     * @return A set of lists, each containing the chain of packages from a given package to the module.
     */
    public final Set<List<String>> collectPaths(Set<File> moduleFiles, Set<File> entryModules, DefaultDirectedGraph<StringNode, DefaultEdge> flatGraph, File projectFile) {
        final Set<List<String>> paths = new HashSet<>();
        buildDependencyMap(moduleFiles, flatGraph, projectFile);
        // A path counts as vulnerable when it ends with the path of any moduleFiles entry; for
        // example /app/node_modules/x/i.js matches the entry x/i.js.
        final Predicate<String> vulnerabilityEdges =
                str -> moduleFiles.stream().map(File::getPath).anyMatch(str::endsWith);
        for (String dependency : packageDependencies.keySet()) {
            File dependencyFile = new File(dependency);

            // Only keys inside the project, and not below its node_modules, start a search, and
            // each search gets a fresh visited set.
            if (isAncestor(projectFile, dependencyFile)) {
                final Set<List<String>> pathList = findPaths(dependency, new HashSet<>(), vulnerabilityEdges);
                for (List<String> path : pathList) {
                    path.forEach(v -> entryModules.add(new File(v)));
                }
                paths.addAll(pathList);
            }
        }

        // entryModules, now holding every file on a found chain, is widened in place to the files
        // reachable from them in the graph.
        expandFiles(entryModules, flatGraph);
        return paths;
    }

    /**
     * Worklist over the graph: for each queued file, every vertex whose value contains the file's
     * canonical path has its non-blank edge targets queued and added to moduleFiles, unless a
     * target's raw value is among the canonical paths already processed. An IOException from
     * getCanonicalPath escapes unchecked through SneakyThrows.
     */
    @SneakyThrows
    private static void expandFiles(Set<File> moduleFiles, DefaultDirectedGraph<StringNode, DefaultEdge> g) {
        Set<String> visited = new HashSet<>();
        Set<File> queue = Sets.newHashSet(moduleFiles);
        while (queue.size() > 0) {
            File f = queue.iterator().next();
            String path = f.getCanonicalPath();
            queue.remove(f);
            visited.add(path);
            for (StringNode vertex : g.vertexSet()) {
                String start = vertex.getValue();
                if (start.contains(path)) {
                    for (DefaultEdge edge : g.outgoingEdgesOf(vertex)) {
                        String next = g.getEdgeTarget(edge).getValue();
                        if (StringUtils.isNotBlank(next) && !visited.contains(next)) {
                            queue.add(new File(next));
                            moduleFiles.add(new File(next));
                        }
                    }
                }
            }
        }
    }

    /**
     * Walks the graph backwards from the given files: for each edge whose target contains a queued
     * path, ignoring case, the source is recorded as depending on that target. Sources outside the
     * project are queued in turn; project files are recorded but not expanded. Example: a.js ->
     * node_modules/x/y.js -> node_modules/v/i.js, starting from v/i.js, records y.js: [i.js] and
     * a.js: [y.js], and queues only y.js.
     */
    private void buildDependencyMap(Set<File> nodes,
                                    DefaultDirectedGraph<StringNode, DefaultEdge> flatGraph, File projectFile) {
        packageDependencies.clear();
        // A TreeSet with DotGraphBuilder.canonicalOrder, so membership follows that comparator
        // rather than String.equals.
        Set<String> visitedPackages = new TreeSet<>(DotGraphBuilder.canonicalOrder);
        Set<File> toVisit = new HashSet<>(nodes);
        while (toVisit.size() > 0) {
            File f = toVisit.iterator().next();
            String path = f.toString();
            toVisit.remove(f);
            visitedPackages.add(path);
            for (StringNode vertex : flatGraph.vertexSet()) {
                String start = vertex.getValue();
                for (DefaultEdge edge : flatGraph.outgoingEdgesOf(vertex)) {
                    String next = flatGraph.getEdgeTarget(edge).getValue();
                    // A source that has already been processed is skipped, so its edges to targets
                    // matched later are not recorded.
                    if (next.toLowerCase().contains(path.toLowerCase()) && !visitedPackages.contains(start)) {
                        if (!isAncestor(projectFile, new File(start)) && StringUtils.isNotBlank(start)) {
                            toVisit.add(new File(start));
                        }
                        packageDependencies.putIfAbsent(start, new HashSet<>());
                        packageDependencies.get(start).add(next);
                    }
                }
            }
        }
    }

    /**
     * Returns the cached DOT text for this project file and vulnerable-package list, building it
     * once with DotGraphBuilder. vulnerabilities and entryModules are not part of the key, so a
     * later call with the same key reuses the first result. A loader failure escapes unchecked
     * through SneakyThrows.
     */
    @SneakyThrows
    public final String computeResult(File projectFile, List<String> vulnerabilities, List<PackageIdentifier> vulnerablePackages, Set<File> entryModules) {
        return resultCache.get(new Pair2<>(projectFile, vulnerablePackages), () -> {
            return new DotGraphBuilder().buildDotGraph(projectFile, vulnerabilities, vulnerablePackages, entryModules);
        });
    }
}
