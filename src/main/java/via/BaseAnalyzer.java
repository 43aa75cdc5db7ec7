/*
 * Holds the state that the phases of one scan share and the order those phases need. traceIndex
 * grows with each entry search and with reflection edges. elementsByVulnerability is filled by
 * resolveVulnerableElements and read by getTargetElements. invocationTypes labels the steps of
 * rough traces, and analyzedEntries keeps a precise run from repeating an entry. prepareScan must
 * run before analyzeGlobal, because it stores the dependencies and sets altPath. scanApplication
 * must build the rough graph before the vulnerable elements are resolved against it; runAnalysis
 * calls these in that order.
 */
package via;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.stream.Collectors;

import lombok.SneakyThrows;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang.StringUtils;
import org.lorlerix.agent.api.model.DependencyInfo;
import org.lorlerix.agent.via.api.InvocationType;
import org.lorlerix.agent.via.api.VulnerabilityAnalysisResult;

import lorlerix.analysis.server.ServerSender;
import lorlerix.analysis.utils.AnalysisMetadata;
import lorlerix.analysis.utils.MessageCode;
import lorlerix.analysis.utils.ViaLogger;
import lorlerix.analysis.vulnerabilities.EuaResult;
import lorlerix.analysis.vulnerabilities.VulnerabilitiesAnalysis;
import lorlerix.via.api.vulnerability.mapping.AnalysisLibVulnerability;
import lorlerix.via.api.vulnerability.mapping.AnalysisVulnerabilityElements;
import lorlerix.via.api.vulnerability.mapping.VulnerableElement;
import lorlerix.via.api.vulnerability.update.AnalysisCodeInvocation;
import lorlerix.via.api.vulnerability.update.AnalysisVulnerabilityTrace;
import lorlerix.via.api.vulnerability.update.AnalysisVulnerableElement;
import lorlerix.via.api.vulnerability.update.GlobalAnalysisResult;

/**
 * The analysis every language shares. runAnalysis asks the server for the vulnerable elements of the
 * dependencies, resolves the application path, builds the rough graph of the application and its
 * dependencies (scanApplication), finds the application entries that reach each vulnerable element and,
 * past ROUGH, analyzes each entry precisely (analyzeEntryClass). The result, per library SHA-1 the
 * vulnerable elements reached with their traces, is kept in getGlobalResult and written to the output
 * directory. The subclasses fill in the hooks for their language.
 */
public abstract class BaseAnalyzer implements VulnerabilitiesAnalysis {

    /**
     * Keys of the metadata map given to runAnalysis.
     */
    public static final String APP_PATH = "appPath";
    /**
     * When this key is absent, the project is named after the application folder.
     */
    public static final String PROJECT_NAME = "projectName";
    /** "true" sets AnalysisSettings.debug: the call graphs are written as DOT files too */
    public static final String DEBUG = "debug";
    /**
     * Name under which logger.logToFile writes the global result of each run.
     */
    public static final String RESULT_FILE = "eua_result.json";

    protected final ViaLogger logger = ViaLogger.getInstance();
    protected final AnalysisSettings config;
    /**
     * Marks the start and end of each phase (scan, elements query, rough and precise analysis) and
     * holds the application path.
     */
    protected final AnalysisMetadata callGraphSettings = new AnalysisMetadata();
    /**
     * indexDotFiles points this cache at the dot directory; entry searches read graphs from it.
     */
    protected DotGraphCache dotGraphCache = new DotGraphCache();
    /**
     * Passed to the entry provider on every search for vulnerable entries.
     */
    protected final DependencyGraph fileOrganizer = new DependencyGraph();
    /**
     * The rough graph's names per artifact, as scanApplication returned them.
     */
    protected StringSetIndex analyzer;
    /**
     * Handed to the DotFileEntryGetter built in analyzeTraces; subclasses may replace it.
     */
    protected StringPredicates classFilter = new AcceptAllFilter2();
    /**
     * Decides which edges found by the reflection analysis (source, target, member) are kept.
     */
    protected TriPredicate<String, String, String> reflectionEdgeFilter = (source, target, member) -> true;
    /**
     * Callees of each name of the rough graph; traces are paths in it.
     */
    protected final Map<String, Set<String>> traceIndex = new HashMap<>();
    /**
     * Distance of each entry from the vulnerable code, filled while entries are searched.
     */
    protected Map<String, Integer> traceSettings = new HashMap<>();
    protected ProgressListener progressLogger;
    /**
     * Entries already analyzed precisely within the current analyzeEntries call; cleared at the
     * end of that call and in cleanup.
     */
    protected final Collection<RoughEntry> analyzedEntries = new HashSet<>();
    /**
     * Files queued for analysis; prepareSources only logs them, and cleanup empties the set.
     */
    protected final Set<File> pendingFiles = new HashSet<>();
    protected SourceParser sourceParser;
    protected Path parserDirectory;
    protected Path pythonRoot;
    protected boolean useVenv;
    protected String importsJsonPath;

    /**
     * Accumulates every vulnerable element found; the field is never reassigned, so repeated runs
     * on one instance add to the same result.
     */
    private GlobalAnalysisResult globalResult = new GlobalAnalysisResult();
    /**
     * Per vulnerability ID, the elements whose library keys occur in the rough graph;
     * getTargetElements reads only these.
     */
    private final Map<String, Set<VulnerableElement>> elementsByVulnerability = new HashMap<>();
    /**
     * Per rough-graph name, the invocation type reported by the entry provider; names missing here
     * are labelled EXTENSION in traces.
     */
    private final Map<String, InvocationType> invocationTypes = new HashMap<>();
    /**
     * Lines that summarize puts ahead of the per-trace lines.
     */
    private final List<String> messages = new ArrayList<>();
    /**
     * Replaced by runAnalysis's argument, or by an empty map when that argument is null.
     */
    private Map<String, String> metaData = new HashMap<>();
    /**
     * Set by prepareScan; resolveClasspath(String) reads it, so that method depends on prepareScan
     * having run.
     */
    private Collection<DependencyInfo> dependencies = new LinkedList<>();

    protected BaseAnalyzer(AnalysisSettings config) {
        this.config = config;
        this.progressLogger = (percent, step) -> {
            // Logs only when the rounded percent is a multiple of step: with step 10, 49.6 rounds
            // to 50 and logs "analysis progress: 50%", while 47 is skipped. A zero step throws
            // ArithmeticException.
            if (Math.round(percent) % step == 0) {
                logger.log(String.format("analysis progress: %.0f%%", percent));
            }
        };
    }

    //---- VulnerabilitiesAnalysis (implemented once every analyzer it creates is in the build)

    /**
     * Runs the analysis of the application named by elementsMetaData (APP_PATH, PROJECT_NAME, DEBUG); returns
     * one line per vulnerable element reached, the result itself is in getGlobalResult.
     */
    public Collection<String> runAnalysis(ServerSender<AnalysisVulnerabilityElements> serverSender,
                                          Collection<DependencyInfo> dependencies, Map<String, String> elementsMetaData) {
        // A null map becomes empty, so a missing APP_PATH ends in prepareScan's ViaException
        // rather than a NullPointerException.
        this.metaData = elementsMetaData == null ? new HashMap<>() : elementsMetaData;
        callGraphSettings.setAppPath(metaData.get(APP_PATH));
        // With |= the DEBUG key can only switch debugging on; a debug flag already set in the
        // settings stays on, and an absent key parses as false.
        config.debug |= Boolean.parseBoolean(metaData.get(DEBUG));
        callGraphSettings.startScan();
        try {
            // prepareScan runs first because it stores the dependencies, sets altPath and fetches
            // the elements that analyzeGlobal works on.
            GlobalAnalysisResult result = analyzeGlobal(prepareScan(serverSender, dependencies));
            logger.logToFile(result, RESULT_FILE);
            return summarize(result);
        } finally {
            // cleanup and endScan run even when preparation or analysis throws, so the per-run
            // sets are emptied and the scan span is closed.
            cleanup();
            callGraphSettings.endScan();
        }
    }

    public EuaResult prioritize(ServerSender<AnalysisVulnerabilityElements> serverSender,
                                Collection<DependencyInfo> dependencies, Map<String, String> pathsHashes) {
        // The analysis runs only for its side effects here; the returned EuaResult is built from
        // the logger's coded messages, not from the global result.
        runAnalysis(serverSender, dependencies, pathsHashes);
        Map<MessageCode, Set<String>> codeToMessages = new HashMap<>();
        // Messages without a code are skipped; each code maps to its distinct formatted messages,
        // in the order getMessages returns them.
        for (CodedMessage message : logger.getMessages()) {
            if (message.hasCode()) {
                codeToMessages.computeIfAbsent(message.getCode(), code -> new LinkedHashSet<>()).add(message.formatMessage());
            }
        }
        return new EuaResult(codeToMessages);
    }

    public boolean supportsFile(File file) {
        return isRelevantFile(file);
    }

    public boolean isEnabled() {
        return true;
    }

    @SneakyThrows
    public GlobalAnalysisResult analyzeGlobal(AnalysisResult response) {
        AnalysisVulnerabilityElements elements = response.vulnerabilities;
        // With nothing to look for, the global result is returned unchanged, and no dependencies
        // are collected and no graphs are built.
        if (elements == null || isEmptyResult(null, elements)) {
            logger.log("No vulnerable elements for the dependencies of " + response.projectName);
            return getGlobalResult();
        }
        // Only dependencies that pass filterDependency and have their files on disk form the
        // scope, which maps their file paths to SHA-1s.
        Collection<DependencyInfo> collected = collectDependencies(elements, response.dependencies, getDotDir());
        Map<Path, String> scope = mapLibraryPaths(collected);
        Path appPath = resolveAppPath(response, scope);
        // Subclasses may change config.mode here, so the mode is logged and tested only after this
        // call.
        adjustEuaMode();
        logger.log("Analysis level: " + config.mode + ", application: " + appPath);

        callGraphSettings.startRoughAnalysis();
        // The rough graph must exist before resolveVulnerableElements, which registers only the
        // elements whose library keys occur in it.
        analyzer = scanApplication(response, appPath.toString(), new File(getDotDir()), dotGraphCache, scope);
        resolveVulnerableElements(elements, appPath, analyzer);
        // The provider is created once for all vulnerabilities; traceSettings becomes its depths
        // map, so entry distances land in this analyzer's field.
        EntryProvider entryProvider = analyzeTraces(traceIndex, traceSettings);
        GlobalAnalysisResult result = getGlobalResult();
        String appName = appPath.getFileName().toString();

        for (Collection<AnalysisLibVulnerability> libVulnerabilities : elements.getSha1ToElements().values()) {
            for (AnalysisLibVulnerability libVulnerability : libVulnerabilities) {
                Set<String> targets = getTargetElements(libVulnerability);
                // A vulnerability with no registered element in the rough graph is skipped without
                // any entry search.
                if (targets.isEmpty()) {
                    continue;
                }
                Set<String> entries = entryProvider.getVulnerableEntries(appName, targets, getDotDir(), dotGraphCache, fileOrganizer);
                // The provider's edges and invocation types are merged after each search, so later
                // traces see them; putAll replaces the callee set of a name already present
                // instead of merging it.
                traceIndex.putAll(entryProvider.getEntries());
                invocationTypes.putAll(entryProvider.getInvocationTypes());
                logger.log(libVulnerability.getVulnerability() + ": " + entries.size() + " application entries reach " + targets);
                if (entries.isEmpty()) {
                    continue;
                }
                // When isMode reports ROUGH or REFLECTION, only rough traces are recorded;
                // otherwise each entry is analyzed precisely.
                if (config.isMode(AnalysisLevel.ROUGH) || config.isMode(AnalysisLevel.REFLECTION)) {
                    addRoughResult(result, libVulnerability, new RoughAnalysisResult(libVulnerability, new ArrayList<>(entries)));
                } else {
                    analyzeEntries(result, libVulnerability, entries);
                }
            }
        }
        // The rough span also covers the precise runs, because analyzeEntries is called inside
        // this loop.
        callGraphSettings.endRoughAnalysis();

        // The reflection and overridden-method hooks run once, after all vulnerabilities, on the
        // same result object.
        runReflectionAnalysis(collected, appPath, elements, result);
        markOverriddenMethods(result);
        return result;
    }

    private void analyzeEntries(GlobalAnalysisResult result, AnalysisLibVulnerability libVulnerability, Set<String> entries) {
        // Each call opens its own precise span, so with several vulnerabilities the precise spans
        // open and close in turn inside the rough span.
        callGraphSettings.startPreciseAnalysis();
        // index also counts skipped entries: with 3 entries, the second is reported as 2 of 3 even
        // when the first was skipped.
        int index = 0;
        for (String entry : entries) {
            index++;
            // An entry without recorded callees gets an empty set; isAlreadyAnalyzed compares
            // through contains, so RoughEntry's equality decides what counts as a repeat.
            RoughEntry roughEntry = new RoughEntry(entry, traceIndex.getOrDefault(entry, Collections.emptySet()));
            if (isAlreadyAnalyzed(roughEntry)) {
                continue;
            }
            analyzedEntries.add(roughEntry);
            Pair2<GlobalAnalysisResult, Boolean> entryResult = analyzeEntryClass(libVulnerability, entries.size(), index, roughEntry);
            result.append(entryResult.first.getSha1ToVulnerableElements());
            // Success is marked for the library and vulnerability only when this entry produced
            // elements.
            if (!entryResult.first.getSha1ToVulnerableElements().isEmpty()) {
                VulnerabilityStatusTracker.setStatus(libVulnerability.getSha1(), VulnerabilityAnalysisResult.Status.SUCCESS,
                        libVulnerability.getVulnerability(), result);
            }
        }
        // Because the set is cleared here, another vulnerability may analyze the same entry again
        // against its own targets.
        analyzedEntries.clear();
        callGraphSettings.endPreciseAnalysis();
    }

    private Collection<String> summarize(GlobalAnalysisResult result) {
        // The list begins with the stored messages, followed by one line per trace.
        List<String> lines = new ArrayList<>(messages);
        result.getSha1ToVulnerableElements().forEach((sha1, vulnerableElements) -> {
            for (AnalysisVulnerableElement element : vulnerableElements) {
                for (AnalysisVulnerabilityTrace trace : element.getVulnerableTraces()) {
                    List<AnalysisCodeInvocation> invocations = trace.getCodeInvocations();
                    // The last invocation of a trace names the entry; an empty trace gives an
                    // empty entry and "[]".
                    String entry = invocations.isEmpty() ? "" : invocations.get(invocations.size() - 1).getMethodName();
                    // Steps with a positive line get "@line". For example, sha1 "ab12",
                    // vulnerability "V1", element "p.C:m" and steps (p.C:m, -1), (app.Main, 7)
                    // give "ab12 V1: p.C:m reached from app.Main [p.C:m <- app.Main@7]".
                    String path = invocations.stream().map(i -> i.getMethodName() + (i.getLineNumber() > 0 ? "@" + i.getLineNumber() : ""))
                            .collect(Collectors.joining(" <- ", " [", "]"));
                    lines.add(String.format("%s %s: %s reached from %s%s", sha1, trace.getVulnerability(), element.getElement(), entry, path));
                }
            }
        });
        return lines;
    }

    public final GlobalAnalysisResult getGlobalResult() {
        return globalResult;
    }

    //---- preparation

    /**
     * Sends the dependencies to the server and returns what the analysis works on: the project name,
     * the application path (as project version) and the vulnerable elements the server knows.
     */
    protected AnalysisResult prepareScan(ServerSender<AnalysisVulnerabilityElements> serverSender, Collection<DependencyInfo> collection) {
        this.dependencies = collection;
        String appPath = metaData.get(APP_PATH);
        // A blank or absent APP_PATH ends the run before any server call.
        if (StringUtils.isBlank(appPath)) {
            throw new ViaException("No application path to analyze (" + APP_PATH + ")");
        }
        // For example, APP_PATH "/work/shop" without PROJECT_NAME names the project "shop".
        String projectName = metaData.getOrDefault(PROJECT_NAME, new File(appPath).getName());
        // An altPath that is already configured is kept.
        if (config.altPath == null) {
            // an application folder is also the root its modules are looked for in
            config.altPath = appPath;
        }
        callGraphSettings.startElementsQuery();
        AnalysisVulnerabilityElements elements = serverSender.send(collection);
        callGraphSettings.endElementsQuery();
        // The server's reply is also written to vulnerable_elements.json.
        logger.logToFile(elements, "vulnerable_elements.json");
        // resolveAppPath later reads the application path back from this position as
        // projectVersion.
        return new AnalysisResult(projectName, appPath, collection, new StringSetHolder(), elements);
    }

    protected boolean isEmptyResult(AnalysisVulnerabilityElements previousResult, AnalysisVulnerabilityElements currentResult) {
        // By default only the current result matters: an empty SHA-1 map means there is nothing to
        // analyze.
        return currentResult.getSha1ToElements().isEmpty();
    }

    /**
     * The dependencies of the tree that have a vulnerable element and pass filterDependency, each
     * with the dependencies under it.
     */
    public Collection<DependencyInfo> collectDependencies(AnalysisVulnerabilityElements rawElements, Collection<DependencyInfo> dependencyInfos, String dotDirectory) {
        List<DependencyInfo> collected = new LinkedList<>();
        Set<DependencyInfo> visited = new HashSet<>();
        // The walk is breadth-first: the queue starts with the roots, and children are appended
        // after their parent.
        List<DependencyInfo> queue = new LinkedList<>(dependencyInfos);
        while (!queue.isEmpty()) {
            DependencyInfo dependency = queue.remove(0);
            // visited relies on DependencyInfo equality, so a dependency reached along two paths
            // is handled once.
            if (!visited.add(dependency)) {
                continue;
            }
            // A dependency that fails the filter is not collected, but its children are still
            // walked; one dropped by removeBlankModules for missing files also skips its children.
            if (filterDependency(rawElements, "collect", dependency, false)) {
                if (removeBlankModules(rawElements, dependency.getArtifactId(), dependency)) {
                    continue;
                }
                collected.add(dependency);
            }
            queue.addAll(dependency.getChildren());
        }
        return collected;
    }

    protected boolean filterDependency(AnalysisVulnerabilityElements rawElements, String action, DependencyInfo dependency, boolean skipSystemScope) {
        String systemPath = dependency.getSystemPath();
        // A dependency without a system path is logged and excluded, together with nothing else of
        // its own.
        if (StringUtils.isBlank(systemPath)) {
            logger.log("Skipping dependency without system path: " + dependency.getArtifactId());
            return false;
        }
        // The extension goes through the isNotPomOrXml hook, which accepts every extension by
        // default.
        if (!isNotPomOrXml(FilenameUtils.getExtension(systemPath))) {
            return false;
        }
        return isIncludedDependency(action, dependency, skipSystemScope);
    }

    protected boolean isIncludedDependency(String projectType, DependencyInfo dependency, boolean skipSystemScope) {
        return true;
    }

    protected boolean isNotPomOrXml(String fileExt) {
        return true;
    }

    /**
     * Reports and drops a dependency whose files are missing; true when it was dropped.
     */
    public boolean removeBlankModules(AnalysisVulnerabilityElements vulns, String moduleName, DependencyInfo dep) {
        // The first missing path reports the dependency under EUA010 and drops it; with the
        // default singleton list, a null path counts as missing.
        for (String systemPath : getSystemPaths(dep)) {
            if (!isResolvablePath(systemPath)) {
                reportBlankModule(dep, moduleName, dep.getSha1());
                return true;
            }
        }
        return false;
    }

    protected void reportBlankModule(DependencyInfo dep, String moduleName, String sha1) {
        // For example: "Missing files of dependency core [sha1: ab12, path: /libs/core.jar]".
        logger.error(MessageCode.EUA010, "", "Missing files of dependency " + moduleName + " [sha1: " + sha1 + ", path: " + dep.getSystemPath() + "]");
    }

    protected List<String> getSystemPaths(DependencyInfo dependencyInfo) {
        // The default is the single system path, possibly null; every caller iterates the list, so
        // subclasses can return several files per dependency.
        return Collections.singletonList(dependencyInfo.getSystemPath());
    }

    protected boolean isResolvablePath(String systemPath) {
        // Only existence is checked, so a directory counts as resolvable too.
        return systemPath != null && new File(systemPath).exists();
    }

    /**
     * Maps each file of the dependencies to the SHA-1 of its dependency.
     */
    public Map<Path, String> mapLibraryPaths(Collection<DependencyInfo> deps) {
        Map<Path, String> pathToSha1 = new HashMap<>();
        for (DependencyInfo dep : deps) {
            for (String systemPath : getSystemPaths(dep)) {
                if (StringUtils.isNotBlank(systemPath)) {
                    // Blank paths are skipped, and paths are made absolute against the working
                    // directory; when two dependencies share a path, the later one wins.
                    pathToSha1.put(Paths.get(systemPath).toAbsolutePath(), dep.getSha1());
                }
            }
        }
        return pathToSha1;
    }

    /**
     * The class path of the scan's dependencies, joined with the path separator.
     */
    protected final String resolveClasspath(String projectName) {
        // Reads the dependencies stored by prepareScan, so the result is meaningful only after
        // that call.
        String classpath = resolveClasspath(dependencies);
        logger.log("Classpath of " + projectName + ": " + classpath);
        return classpath;
    }

    protected final String resolveClasspath(Collection<DependencyInfo> dependencyInfos) {
        Set<String> paths = new LinkedHashSet<>();
        // The same filtering as in the analysis applies, so dependencies with missing files are
        // left off the class path and reported under EUA010 again.
        Collection<DependencyInfo> collected = collectDependencies(new AnalysisVulnerabilityElements(), dependencyInfos, getDotDir());
        for (DependencyInfo dep : collected) {
            paths.addAll(getSystemPaths(dep));
        }
        // LinkedHashSet keeps first-seen order and drops duplicate paths before they are joined.
        return DependencyGraph.joinPaths(paths);
    }

    public Path resolveAppPath(AnalysisResult result, Map<Path, String> scope) throws AnalysisException3 {
        Path appPath = Paths.get(result.projectVersion);
        // A missing path is a checked failure, which analyzeGlobal lets escape through
        // @SneakyThrows.
        if (!appPath.toFile().exists()) {
            throw new AnalysisException3("Application path doesn't exist: " + appPath);
        }
        return appPath;
    }

    protected final String resolveAppPathFor(String appPath) {
        return PathNormalizer.canonicalPathOf(appPath);
    }

    /**
     * Hook that runs just before the mode is logged and tested; the default leaves config.mode
     * unchanged.
     */
    protected void adjustEuaMode() {
    }

    /**
     * Whether the JDK's classes are part of the precise analysis' scope.
     */
    protected boolean isJdkScopeIncluded() {
        return false;
    }

    //---- rough graph

    public abstract StringSetIndex scanApplication(AnalysisResult ar, String dependencyCP, File dotDir, DotGraphCache dotGraphCache, Map<Path, String> dependencies);

    public final String getDotDir() {
        return config.getDotsPath();
    }

    /**
     * Empties the dot directory of an earlier run, or creates it.
     */
    protected final void prepareDotDir(File dotDir) {
        // Files left from an earlier run are removed but the directory itself is kept;
        // createDirectories also makes missing parents and is a no-op for an existing directory.
        try {
            if (dotDir.exists()) {
                FileUtils.cleanDirectory(dotDir);
            }
            Files.createDirectories(dotDir.toPath());
        } catch (IOException e) {
            // A failure is only logged; the analysis goes on with whatever the directory holds.
            logger.error("Failed to prepare dot directory " + dotDir, e);
        }
    }

    /**
     * Points the dot graph cache at the dot directory and loads every dot file in it.
     */
    @SneakyThrows
    protected final void indexDotFiles(File dotDir) {
        // outputDir is set before any graph loads and stays set even when no dot file is found.
        dotGraphCache.outputDir = dotDir.getCanonicalPath();
        // Only names ending in ".dot" are read; listFiles returns null when dotDir is not a
        // directory or cannot be read.
        File[] dotFiles = dotDir.listFiles((dir, name) -> name.endsWith(".dot"));
        if (dotFiles == null || dotFiles.length == 0) {
            // An empty dot directory is both logged under EUA030 and thrown, which stops the scan.
            logger.error(MessageCode.EUA030, "", "No dot files in " + dotDir);
            throw new AnalysisException2("No dot files in " + dotDir);
        }
        for (File dotFile : dotFiles) {
            dotGraphCache.loadGraph(dotFile.getCanonicalPath());
        }
    }

    /**
     * The names of the dot graphs per artifact (jar or application) they belong to.
     */
    @SneakyThrows
    protected final Map<ArtifactKey, Set<String>> loadDotGraphs(DotGraphCache dotGraphCache, String dotDir, Map<Path, String> dependencies) {
        return new DotGraphIndexer().indexDirectory(dotDir, dotGraphCache);
    }

    protected final void prepareWorkDir(File workDir) {
        prepareDotDir(workDir);
    }

    protected final void prepareSources(File sources) {
        // Only logs each pending file at debug level.
        pendingFiles.forEach(file -> logger.debug("source to analyze: " + file));
    }

    public boolean isNestedScanEnabled() {
        return true;
    }

    public boolean isPackageRequired() {
        return true;
    }

    public boolean isAnalysisOptional() {
        return true;
    }

    //---- vulnerable elements

    /**
     * Records the elements to look for in the rough graph.
     */
    public void resolveVulnerableElements(AnalysisVulnerabilityElements elements, Path appPath, StringSetIndex graph) {
        // The graph's names are fetched once; an element such as "pkg.Cls:method" is registered
        // when its key "pkg.Cls" is among them.
        Set<String> names = graph.allValues();
        for (Collection<AnalysisLibVulnerability> libVulnerabilities : elements.getSha1ToElements().values()) {
            for (AnalysisLibVulnerability libVulnerability : libVulnerabilities) {
                for (VulnerableElement element : libVulnerability.getElementsCopy()) {
                    if (toLibraryKeys(element).stream().anyMatch(names::contains)) {
                        registerElement(libVulnerability.getVulnerability(), element);
                    }
                }
            }
        }
    }

    protected final void registerElement(String vulnerability, VulnerableElement element) {
        // A set holds the elements, so one element registered twice for the same vulnerability is
        // kept once.
        elementsByVulnerability.computeIfAbsent(vulnerability, v -> new HashSet<>()).add(element);
    }

    /**
     * The names of the rough graph that the registered elements of the vulnerability stand for.
     */
    protected final Set<String> getTargetElements(AnalysisLibVulnerability libVulnerability) {
        Set<String> targets = new HashSet<>();
        for (VulnerableElement element : elementsByVulnerability.getOrDefault(libVulnerability.getVulnerability(), Collections.emptySet())) {
            // Elements registered under the same vulnerability ID by another library are left out;
            // only this library's own elements count.
            if (libVulnerability.getElementsCopy().contains(element)) {
                targets.addAll(toLibraryKeys(element));
            }
        }
        return targets;
    }

    /**
     * The names of the rough graph an element lies in: for "pkg.Cls:method" the class.
     */
    public Collection<String> toLibraryKeys(VulnerableElement ve) {
        String element = ve.getElement();
        // indexOf finds the first separator, so "a.B:c:d" gives "a.B", and an element without a
        // separator is its own key.
        int separator = element.indexOf(getElementSeparator());
        return Collections.singleton(separator < 0 ? element : element.substring(0, separator));
    }

    public String getElementSeparator() {
        return ":";
    }

    public AnalysisVulnerabilityElements filterVulnerabilities(Collection<DependencyInfo> revRoots, AnalysisVulnerabilityElements elements, Set<String> javaNodes, Set<String> includedNodes) {
        return filterVulnerabilitiesByElements(revRoots, elements, includedNodes);
    }

    public AnalysisVulnerabilityElements filterVulnerabilitiesByElements(Collection<DependencyInfo> deps, AnalysisVulnerabilityElements elements, Collection<String> vulnerableModules) {
        AnalysisVulnerabilityElements filtered = new AnalysisVulnerabilityElements();
        elements.getSha1ToElements().forEach((sha1, libVulnerabilities) -> {
            // A library vulnerability is kept when any of its elements has a key among
            // vulnerableModules; a SHA-1 left with nothing kept is absent from the copy.
            Set<AnalysisLibVulnerability> kept = libVulnerabilities.stream()
                    .filter(lib -> lib.getElementsCopy().stream().anyMatch(e -> toLibraryKeys(e).stream().anyMatch(vulnerableModules::contains)))
                    .collect(Collectors.toSet());
            if (!kept.isEmpty()) {
                filtered.getSha1ToElements().put(sha1, kept);
            }
        });
        return filtered;
    }

    //---- entries and traces

    /**
     * The provider of the application entries that reach the vulnerable names: by default, a walk of
     * the dot graphs back from the vulnerable names, recording each entry's distance in the given map.
     */
    protected EntryProvider analyzeTraces(Map<String, Set<String>> dependencyGraph, Map<String, Integer> sha1SystemPaths) {
        // Each call builds a new getter whose depths field is the very map passed in, so distances
        // are written into the caller's map.
        DotFileEntryGetter entryGetter = new DotFileEntryGetter(classFilter, config);
        entryGetter.depths = sha1SystemPaths;
        return entryGetter;
    }

    protected abstract Pair2<GlobalAnalysisResult, Boolean> analyzeEntryClass(AnalysisLibVulnerability libVulnerability, int entryClassCount, float analysisCount, RoughEntry entryClass);

    /**
     * Whether a call site of the precise call graph calls the vulnerable method rootMethod stands for;
     * none does unless the language's analyzer says so.
     */
    protected boolean matchesTarget(CallGraphNode rootMethod, CallSiteRef endMethod) {
        return false;
    }

    protected boolean isAlreadyAnalyzed(RoughEntry entry) {
        return analyzedEntries.contains(entry);
    }

    /**
     * Finds paths in the rough graph (traceIndex) from a name to another.
     */
    public GraphPathFinder<String> createFileMatcher() {
        // The finder reads traceIndex through get on every lookup, so edges added later are seen;
        // a name without callees yields null.
        return new GraphPathFinder<>(traceIndex::get);
    }

    /**
     * Adds, for each entry of the rough result, a trace from the entry to each vulnerable element it
     * reaches; a trace lists the vulnerable element first and the entry last.
     */
    protected final void addRoughResult(GlobalAnalysisResult result, AnalysisLibVulnerability libVulnerability, RoughAnalysisResult roughResult) {
        GraphPathFinder<String> pathFinder = createFileMatcher();
        for (VulnerableElement element : libVulnerability.getElementsCopy()) {
            AnalysisVulnerableElement vulnerableElement = new AnalysisVulnerableElement(element.getElement());
            for (String target : toLibraryKeys(element)) {
                for (String entry : roughResult.entries) {
                    List<PairHolder<String>> path = pathFinder.findPath(entry, target);
                    // A null path means this entry does not reach the target, so no trace is added
                    // for the pair.
                    if (path == null) {
                        continue;
                    }
                    AnalysisVulnerabilityTrace trace = new AnalysisVulnerabilityTrace(libVulnerability.getVulnerability());
                    for (int i = path.size() - 1; i >= 0; i--) {
                        String name = path.get(i).first;
                        // The last path step is the target key itself and is reported under the
                        // full element name: path [app.Main, pkg.Cls] for element "pkg.Cls:method"
                        // becomes the steps "pkg.Cls:method", then "app.Main".
                        String method = i == path.size() - 1 ? element.getElement() : name;
                        // Line -1 marks a rough step without a line, so summarize prints no "@";
                        // names without a recorded invocation type default to EXTENSION.
                        trace.add(new AnalysisCodeInvocation(invocationTypes.getOrDefault(name, InvocationType.EXTENSION), method, name, -1));
                    }
                    vulnerableElement.getVulnerableTraces().add(trace);
                }
            }
            // Elements without any trace are not added, and success is set only for those that
            // have at least one.
            if (!vulnerableElement.getVulnerableTraces().isEmpty()) {
                result.add(libVulnerability.getSha1(), vulnerableElement);
                VulnerabilityStatusTracker.setStatus(libVulnerability.getSha1(), VulnerabilityAnalysisResult.Status.SUCCESS,
                        libVulnerability.getVulnerability(), result);
            }
        }
    }

    /**
     * Hook that does nothing by default; subclasses can add findings to result and edges through
     * addReflectionEdges.
     */
    protected void runReflectionAnalysis(Collection<DependencyInfo> dependencyInfoSet, Path appPath, AnalysisVulnerabilityElements elements,
                                         GlobalAnalysisResult result) {
    }

    protected final void addReflectionEdges(Map<String, Set<String>> reflectionEdges) {
        // Reflection edges are merged into existing callee sets, unlike the entry provider's
        // putAll in analyzeGlobal, which replaces them.
        reflectionEdges.forEach((source, targets) -> traceIndex.computeIfAbsent(source, s -> new HashSet<>()).addAll(targets));
    }

    protected final void recordEmptyCallGraph(Object callGraph) {
        logger.log("Call graph without traces: " + callGraph);
    }

    protected void markOverriddenMethods(GlobalAnalysisResult elements) {
    }

    //---- files

    public boolean isAcceptedFile(File file) {
        return file.exists();
    }

    public boolean isRelevantFile(File file) {
        return isAcceptedFile(file);
    }

    public boolean isSupportedArchive(File file) {
        // This also requires a regular file, so a directory can pass isRelevantFile and still fail
        // here.
        return isRelevantFile(file) && file.isFile();
    }

    protected String getArchiveType() {
        return "";
    }

    protected boolean endsWithSuffix(ArtifactKey artifactDescriptor, String fileName) {
        // A plain suffix test on the key's name: for example, name "lib.jar" matches "/x/lib.jar".
        return fileName.endsWith(artifactDescriptor.name);
    }

    public boolean isExcludedPath(String path, DependencyInfo dep, boolean isRearchMapSource) {
        return false;
    }

    public Path getParentDirectory(Path path) {
        // Null for a path without a parent, such as a root or a bare file name.
        return path.getParent();
    }

    protected final Collection<String> sourceFilesOf(DependencyInfo dep) {
        return getSystemPaths(dep);
    }

    public boolean isPythonSource(File file) {
        return false;
    }

    public Set<String> getPythonFileNames(AnalysisLibVulnerability lib) {
        return Collections.emptySet();
    }

    /**
     * Adds to parent the modules on the paths from the last root to the given modules.
     */
    public void findTransitiveModules(List<String> rootSpecs, Map<String, Set<String>> projectGraph, Set<String> vs, Set<Set<String>> parent, Set<String> allRoots) {
    }

    //---- end

    protected void shutdownExecutor(ExecutorService executorService, String errorMessage) {
        // shutdownNow interrupts running tasks and drops queued ones, and returns without waiting
        // for the tasks to end.
        executorService.shutdownNow();
    }

    protected void cleanup() {
        // Only the per-run sets are emptied; traceIndex, elementsByVulnerability, invocationTypes
        // and the global result keep their contents for the next run.
        analyzedEntries.clear();
        pendingFiles.clear();
    }
}
