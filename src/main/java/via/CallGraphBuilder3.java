/*
 * Builds call graphs for an app's entry points, one per RoughEntry, with a bounded cache and a
 * timeout. getCallGraph turns the entry's name into the main file and its labels into source
 * files. buildWithTimeout runs the build on a separate thread and waits up to a configured limit.
 * buildCallGraphSafely resets shared static warning and resolver state around the build, and
 * doBuildCallGraph loads the project and asks its builder for the graph. Failures are recorded in
 * the caller's callgraphErrors map as the main file mapped to its sources.
 */
package via;

import com.google.common.cache.Cache;
import com.google.common.cache.CacheBuilder;
import com.google.common.collect.Sets;
import com.google.gson.Gson;

import java.io.File;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.stream.Collectors;

import lombok.SneakyThrows;
import lorlerix.analysis.utils.MessageCode;
import lorlerix.analysis.utils.ViaLogger;
import lorlerix.via.api.vulnerability.mapping.AnalysisLibVulnerability;

public final class CallGraphBuilder3 {

    private final AnalysisSettings config;
    private final ViaLogger logger;
    /**
     * Holds at most ten graphs; Guava evicts entries beyond that, and an evicted entry is rebuilt
     * on its next request.
     */
    private Cache<RoughEntry, Optional<CallGraph>> graphCache =
            CacheBuilder.newBuilder().maximumSize(10).build();
    // set when warnings were recorded for the current thread during the last build
    boolean partialResult;
    public CallGraphBuilder3(AnalysisSettings config) {
        this.config = config;
        this.logger = ViaLogger.getInstance();
    }

    /**
     * Reads the main script from an app's package.json, or returns null when none can be read; it
     * is installed as the resolver before each build.
     */
    private static String mainScriptOf(File appPath) {
        var packageJson = NodePackages.readPackageJson(appPath);
        if (packageJson == null) return null;
        return packageJson.getMain();
    }

    @SneakyThrows
    private CallGraph buildCallGraphSafely(String appPath, File main, boolean debug, Set<File> sources, AnalysisLibVulnerability lvf, Map<File, Set<File>> callgraphErrors) {

        try {
            // Both tables are static and shared, so each build starts with no warnings and no
            // resolver entries from earlier builds.
            CallGraphWarnings.warningsByThread.clear();
            ResolverCache.entries.keySet().clear();
            CallGraph cg = null;
            partialResult = false;
            try {
                cg = doBuildCallGraph(appPath, main, sources, debug, lvf, callgraphErrors);
            } catch (Exception exp) {
                // a failed build leaves the graph null
            }
            // Warnings are keyed by thread name, and this runs on the executor's worker thread, so
            // it finds the warnings made during this build.
            var currentThreadName = Thread.currentThread().getName();
            if (CallGraphWarnings.warningsByThread.containsKey(currentThreadName) && !CallGraphWarnings.warningsByThread.get(currentThreadName).isEmpty()) {
                var set = new HashSet<File>();
                CallGraphWarnings.warningsByThread.get(currentThreadName).values().forEach(set::addAll);
                // All warned files for this thread are merged into one set under main's canonical
                // path; for example, warnings {a: [x], b: [y]} gain an entry main: [x, y].
                CallGraphWarnings.warningsByThread.get(currentThreadName).put(main.getCanonicalPath(), set);
                partialResult = true;
            }
            return cg;
        } catch (Exception e) {
            // The failure is logged with the vulnerability and exception details, then rethrown to
            // the future, so buildWithTimeout receives it as an ExecutionException.
            String[] message = {"       can not build call graph for:"+main, "CVE:"+lvf.getVulnerability() +" Exception:"+e.getClass().getName()+":"+e.getMessage()+", cause"+e.getCause()};
            logger.log(MessageCode.EUA110 + ": "+String.join(System.lineSeparator(), message));
            throw e;
        }
    }

    @SneakyThrows
    final CallGraph getCallGraph(String appPath, AnalysisLibVulnerability lvf, RoughEntry entry, Map<File, Set<File>> callgraphErrors) {
        // The cache keys on the entry only, so a second call with another vulnerability or appPath
        // reuses the first graph; a graph that can't be built is kept as empty, a thrown build is not cached.
        return graphCache.get(entry,
                () -> {
                    // Each label names a source file and the entry's name is the main file;
                    // duplicate labels collapse in the set.
                    Set<File> sources = entry.labels.stream().map(File::new).collect(Collectors.toSet());
                    File main = new File(entry.getName());
                    return Optional.ofNullable(buildWithTimeout(appPath, lvf, sources, main, callgraphErrors));
                }
        ).orElse(null);
    }

    @SneakyThrows
    private CallGraph buildWithTimeout(String appPath, AnalysisLibVulnerability lvf, Set<File> sources,
                                       File main, Map<File, Set<File>> callgraphErrors) {
        partialResult = false;
        // The sources are copied so that main joins the build's sources without changing the
        // caller's set; callgraphErrors still records only the original sources.
        final Set<File> totalSources = Sets.newHashSet(sources);
        totalSources.add(main);
        CallGraph cg = null;
        // A fresh pool is made for each build; shutdownNow in the finally block interrupts the
        // worker when the wait ends, including after a timeout.
        var executor = Executors.newCachedThreadPool();
        try {
            final boolean debug = config.debug;

            // the "euaCx100" parameter overrides the configured call graph timeout
            cg = executor.submit(() -> buildCallGraphSafely(appPath, main, debug, totalSources, lvf, callgraphErrors))
                    .get(config.parameters != null && config.parameters.containsKey("euaCx100")
                            ? Integer.parseInt(config.parameters.get("euaCx100")) : config.callGraphTimeout, TimeUnit.MILLISECONDS);
        } catch (TimeoutException | ExecutionException | InterruptedException e) {
            logger.log(MessageCode.EUA110 + ":        can not build call graph for:"+(new Gson().toJson(lvf))+" main:"+main+" Exception:"+e.getClass().getName()+", e:"+e.getMessage()+", cause"+e.getCause());
            // Only a timeout, or a failure whose cause text mentions OutOfMemoryError, is recorded
            // and rethrown. Other failures fall through and return null, which the cache stores as
            // an empty graph.
            if (e instanceof TimeoutException || (e.getCause()!=null && e.getCause().toString().contains("OutOfMemoryError"))) {
                callgraphErrors.putIfAbsent(main, new HashSet<>());
                callgraphErrors.get(main).addAll(sources);
                throw e;
            }
        } finally {
            executor.shutdownNow();
        }
        return cg;
    }

    @SneakyThrows
    private CallGraph doBuildCallGraph(String appPath, File main, Set<File> sources, boolean debug, AnalysisLibVulnerability lvf, Map<File, Set<File>> callgraphErrors) {
        logger.log("CG main file: " + main);
        logger.log("CG source files & modules: " + EntriesWriter.formatFileSet(sources));
        var appFile = new File(appPath);
        // A path to a file such as package.json is reduced to its directory, which is what
        // ProjectLoader loads.
        if (appFile.isFile()){
            appFile = appFile.getParentFile();
        }
        CallGraph cg = null;
        try {
            AppRoot.path = new File(appPath);
            ProjectLoader.setOutputDirectory(new File(config.outputDirectory));
            var builder = ProjectLoader.load(appFile, Collections.singleton(main), sources);
            logger.log("try to build CG");
            MainScriptResolver.setResolver(CallGraphBuilder3::mainScriptOf);
            cg = builder.buildCallGraph(builder.entryPoints(), null, true);
            if (debug) {
                CallGraphExporter.writeCallGraph(lvf, main.getName(), cg, config);
            }
        } catch (RuntimeException | CallGraphException e) {
            AnalysisErrors.logCallGraphError(e.getMessage());
            callgraphErrors.putIfAbsent(main, new HashSet<>());
            callgraphErrors.get(main).addAll(sources);
        }
        return cg;
    }

}
