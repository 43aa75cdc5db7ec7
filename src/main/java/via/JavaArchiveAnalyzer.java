/*
 * Analyzes Java application archives (jar, war, ear or zip) for calls into vulnerable library
 * code, as a BaseAnalyzer. prepareScan resolves the classpath string, resolveAppPath extracts the
 * application classes and removes application modules from that classpath, and scanApplication
 * runs a chain of jdeps runners over the application and classpath to load dot graphs.
 * resolveVulnerableElements then writes a scope file, loads the class hierarchy when deep analysis
 * is on and picks the class filter for the trace analyzer. For each entry class, analyzeEntryClass
 * builds an entry-point call graph (DEEP) or a type-based one and turns it into traces; graphs
 * without traces flag a need for reflection analysis, which runReflectionAnalysis runs only in
 * REFLECTION mode. Later steps read fields that earlier steps set, and cleanup closes scan results
 * and jars and deletes the temporary folder of copied zip dependencies.
 */
package via;

import com.google.common.collect.Lists;
import com.google.common.collect.Multiset;
import com.google.common.collect.Sets;

import io.github.classgraph.ScanResult;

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
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import java.util.zip.ZipFile;

import lombok.SneakyThrows;

import org.apache.commons.io.FileUtils;
import org.lorlerix.agent.api.model.DependencyInfo;
import org.lorlerix.agent.via.api.VulnerabilityAnalysisResult;

import lorlerix.analysis.server.ServerSender;
import lorlerix.analysis.utils.MessageCode;
import lorlerix.via.api.vulnerability.mapping.AnalysisLibVulnerability;
import lorlerix.via.api.vulnerability.mapping.AnalysisVulnerabilityElements;
import lorlerix.via.api.vulnerability.mapping.VulnerableElement;
import lorlerix.via.api.vulnerability.update.AnalysisCodeInvocation;
import lorlerix.via.api.vulnerability.update.AnalysisVulnerabilityTrace;
import lorlerix.via.api.vulnerability.update.AnalysisVulnerableElement;
import lorlerix.via.api.vulnerability.update.GlobalAnalysisResult;

/**
 * Every override in this class is final, so a subclass can add methods but cannot change any of
 * these steps.
 */
public class JavaArchiveAnalyzer extends BaseAnalyzer {

    /**
     * Owns the class hierarchy and analysis scope; resolution, entry-class analysis, type-graph
     * building and cleanup all go through this one instance.
     */
    private EntryPointLoader callGraphBuilder;
    /**
     * Path-separated classpath set in prepareScan; resolveAppPath removes application module paths
     * from it before jdeps and the scope file use it.
     */
    private String jarPaths;
    /**
     * Application archive paths; adjustEuaMode checks their class file versions along with the
     * classpath entries.
     */
    private Set<String> extractedPaths;
    /**
     * Directory of extracted application classes, which resolveAppPath returns and checks for
     * class files.
     */
    private Path extractedAppPath;
    /**
     * Set only when the application path is a key file; setupReflectionAnalysis calls it again
     * with an empty scope map.
     */
    private AppPathFilter appExtractor;
    /**
     * Rebuilt by setupTraceAnalyzer so it always uses the current classFilter.
     */
    private ClassGraphSource traceAnalyzer;
    /**
     * Shared builder whose stopPredicate is replaced on every buildTypeBasedCallGraph call, so it
     * reflects the latest vulnerability.
     */
    private final CallGraphBuilder2 typeGraphBuilder = new CallGraphBuilder2();
    /**
     * Only the collected elements whose class has a superclass declaring the same method as
     * another collected element; markOverriddenMethods reads it.
     */
    private Set<VulnerableElement> vulnerableElements;
    private ScanResult scanResult;
    /**
     * Canonical form of the dependency path given to scanApplication; resolveVulnerableElements
     * needs it, so the scan must come first.
     */
    private String canonicalPath;

    @SneakyThrows
    public JavaArchiveAnalyzer(AnalysisSettings config){
        super(config);
        // Reflection support is switched on for any mode whose level is at least REFLECTION's
        // level.
        callGraphBuilder = new EntryPointLoader(config.mode.level >= AnalysisLevel.REFLECTION.level, isJdkScopeIncluded(), callGraphSettings);
        extractedPaths = new HashSet<>();

        // The engine type is checked only after super and the loader are built, so a wrong type
        // still runs those constructors before it fails.
        if (!(config.getEngine() instanceof IntValue)) {
            throw new AnalysisException2("Given configuration is of wrong type");
        }
    }

    @Override
    protected final List<String> getSystemPaths(DependencyInfo dependencyInfo) {
        // A dependency contributes exactly one system path here.
        return Collections.singletonList(dependencyInfo.getSystemPath());
    }

    @Override
    protected final String getArchiveType() {
        return "jar/war";
    }

    private String getScopeFilePath() {
        return config.outputDirectory + File.separator + File.separator + "scopeFile" + "All";
    }

    @Override
    public final boolean isSupportedArchive(File file) {
        String fileName = file.getName();
        // Both checks must pass: for example "lib.tar" is rejected by its extension even when
        // accepted, and a ".jar" that cannot be opened as a zip fails in isValidZip.
        if (isAcceptedFile(file)) {
            if (!fileName.endsWith(".jar") && !fileName.endsWith(".war") && !fileName.endsWith(".ear") && !fileName.endsWith(".zip")) {
                return false;
            }
            return isValidZip(file);
        }

        return false;
    }


    private boolean isValidZip(File file) {
        // Opening the file is the whole test; try-with-resources closes it right away. A missing
        // file or a broken zip raises an IOException and yields false.
        try (ZipFile zipFile = new ZipFile(file)) {
            return true;
        } catch (IOException ze) {
            logger.error("Invalid zip file ".concat(String.valueOf(file)));
            return false;
        }
    }


    @Override
    protected final boolean isNotPomOrXml(String fileExt) {
        // True for any extension other than exactly "pom" or "xml"; a null extension counts as
        // neither and yields true.
        return !((fileExt != null) && fileExt.equals("pom")) && !((fileExt != null) && fileExt.equals("xml"));
    }

    @Override
    public final boolean isRelevantFile(File file) {
        String fileName = file.getName();
        // Broader than isSupportedArchive: directories and tar archives count, and a ".zip" that
        // fails to open still counts by its name, though isSupportedArchive rejects it.
        return isSupportedArchive(file) || file.isDirectory()
                || fileName.endsWith(".zip") || fileName.endsWith(".tar") || fileName.endsWith(".tar.gz");
    }

    @Override
    protected final void adjustEuaMode() {
        AnalysisLevel configMode = config.mode;
        Collection<String> jarPaths = ArchiveExtractor.splitPathList(this.jarPaths);
        // Application archives are checked too, so an application built with newer class files can
        // force the switch as well.
        jarPaths.addAll(this.extractedPaths);


        for (String jarPath : jarPaths) {
            Integer maxClassVersion;
            try {
                // A path whose version cannot be read is logged and skipped, so it never changes
                // the mode.
                maxClassVersion = JarClassVersion.maxClassFileVersion(Paths.get(jarPath));
            } catch (Exception e) {
                logger.log(String.format("Error calculating max class file version for jarPath %s", jarPath));
                continue;
            }

            // Only DEEP is lowered. For example, in DEEP with versions 52 then 57, the second path
            // trips the switch; in any other mode nothing changes.
            boolean shouldAdjustMode = AnalysisLevel.DEEP.equals(configMode) && maxClassVersion != null && maxClassVersion >= 56;

            if (shouldAdjustMode) {
                logger.log(MessageCode.EUA600, "", String.format("Max class file version %s of Dependency %s is not supported by euaMode %s."
                                + "  Adjusting euaMode to %s", maxClassVersion, jarPath, configMode,
                        AnalysisLevel.ROUGH));
                // The switch writes into the shared config, so every later step sees ROUGH; break
                // stops after the first such path.
                config.mode = AnalysisLevel.ROUGH;
                break;
            }
        }
    }


    @Override
    @SneakyThrows
    public final void resolveVulnerableElements(AnalysisVulnerabilityElements elements, Path appPath, StringSetIndex graph) {
        logger.log("Start element resolution");
        VulnerabilityCollector vulnerabilityCollector = new DefaultVulnerabilityCollector(this.config.outputDirectory, getGlobalResult(),
                this.analyzer, jarPaths);
        // The scope file written here is what loadClassHierarchy and createClassHierarchy read
        // later, so it must exist before either runs.
        CallGraphExporter.writeClasspath(this.jarPaths, canonicalPath, getScopeFilePath(), ArchiveExtractor.splitPathList(this.jarPaths));
        vulnerabilityCollector.process(canonicalPath, elements);

        // Every element the collector grouped under a vulnerability is registered with the base
        // analyzer under that vulnerability.
        vulnerabilityCollector.elementsByVuln.forEach((vulnerability, elementInfos) -> {
            elementInfos.forEach(element -> {
                registerElement(vulnerability, element);
            });
        });

        if (config.usesDeepAnalysis()){
            // Without deep analysis the hierarchy is not loaded here, and overridesVulnerable
            // finds no superclasses when it is still null, keeping no elements.
            callGraphBuilder.loadClassHierarchy(getScopeFilePath());
        }
        // Kept for markOverriddenMethods, which runs later and marks only the elements the collector
        // resolved that override another one.
        Set<String> names = vulnerabilityCollector.getElements().stream().map(VulnerableElement::getElement).collect(Collectors.toSet());
        // For example, if "app.Child:run" and "lib.Base:run" are both collected and Child extends
        // Base, only "app.Child:run" is kept.
        vulnerableElements = vulnerabilityCollector.getElements().stream().filter(element -> overridesVulnerable(element.getElement(), names))
                .collect(Collectors.toSet());

        StringPredicates classFilter;
        // JAVA_TYPE keeps classes that have implementors in the hierarchy, DEEP keeps application
        // classes judged by ArchiveExtractor::wasExtracted, and every other case accepts all
        // classes.
        if (config.usesDeepAnalysis() && config.isMode(AnalysisLevel.JAVA_TYPE)) {
            Predicate<String> predicate = value -> CallGraphUtils.hasImplementors(value,
                    callGraphBuilder.classHierarchy);
            classFilter = new PredicateFilter2(predicate);
        } else if (config.usesDeepAnalysis() && config.isMode(AnalysisLevel.DEEP)) {
            classFilter = new ApplicationClassFilter(callGraphBuilder.classHierarchy, ArchiveExtractor::wasExtracted);
        } else {
            classFilter = new AcceptAllFilter2();
        }
        // The filter must be stored before setupTraceAnalyzer, which reads this field.
        this.classFilter = classFilter;
        setupTraceAnalyzer();
    }

    private void setupTraceAnalyzer(){
        traceAnalyzer = new ClassGraphSource(scanResult, this.classFilter, config);
    }

    @Override
    protected final ReflectionTraceBuilder analyzeTraces(Map<String, Set<String>> dependencyGraph, Map<String, Integer> sha1SystemPaths) {
        // Only the SHA-1 to path map reaches the trace analyzer; the dependency graph argument is
        // not used.
        return traceAnalyzer.setVariables(sha1SystemPaths);
    }

    @Override
    protected final boolean endsWithSuffix(ArtifactKey artifactDescriptor, String fileName) {
        // Matches when the file name ends with the descriptor's name, with no check on extension
        // or folder.
        return fileName.endsWith(artifactDescriptor.name);
    }

    @Override
    protected final AnalysisResult prepareScan(ServerSender<AnalysisVulnerabilityElements> serverSender, Collection<DependencyInfo> collection) {
        AnalysisResult result = super.prepareScan(serverSender, collection);
        // The base result is built first because its project name is what the classpath is
        // resolved from.
        jarPaths = resolveClasspath(result.projectName);
        return result;
    }

    private boolean setupReflectionAnalysis(String jarPaths){
        // The analyzer is created before the try, so the class hierarchy from
        // createClassHierarchy, which may be null, is passed in as it stands.
        ReflectionAnalyzer analyzer = new ReflectionAnalyzer(jarPaths, new File(getDotDir()),
                createClassHierarchy(), dotGraphCache, config);
        try {
            config.prepareDirectories();
            if (appExtractor != null) {
                // An empty scope map is passed here, unlike the real scope used in resolveAppPath.
                appExtractor.filter(Collections.emptyMap());
            }
            dotGraphCache.outputDir = getDotDir();

            // The caller names this result reflectionFail, so true means the analysis failed.
            boolean ret = analyzer.analyze();

            Set<String> reflectionSources = analyzer.reflectionSources;
            Map<String, Set<String>> nodeDependencies = analyzer.dependencyGraph;
            // An edge passes only if its source is a reflection source, its target is in the
            // dependency graph and the member is among the target's entries. For example, with
            // sources {A} and B mapped to {m}, edge (A, B, m) passes and (A, B, n) does not.
            reflectionEdgeFilter = (source, target, member) -> {
                if (!reflectionSources.contains(source)){
                    return false;
                }

                if (!nodeDependencies.containsKey(target)){
                    return false;
                }

                Set<String> targetEntries = nodeDependencies.get(target);
                return targetEntries.contains(member);
            };
            return ret;
        } catch (IOException | AnalysisException e) {
            this.logger.error("Failed to extract application for reflection analysis : ", e);
            // Extraction or analysis errors count as failure, so every unprocessed vulnerability
            // starts out marked as failed.
            return true;
        }
    }

    private ClassRepository createClassHierarchy() {
        AnalysisScope scope = null;
        try {
            // Reads the scope file written in resolveVulnerableElements, with this class's loader
            // as parent.
            scope = ScopeBuilder.build(getScopeFilePath(), null, JavaArchiveAnalyzer.class.getClassLoader());
            logger.log("Creating class hierarchy... ");
            return DependencyHashes.cachedScopes(scope);
        } catch (IOException | AnalysisException2 e) {
            // If build itself threw, scope is still null when passed here.
            CallGraphExporter.closeAllJars(scope);
            this.logger.error("Failed to create class hierarchy: ", e);
            return null;
        }
    }

    @Override
    protected final void runReflectionAnalysis(Collection<DependencyInfo> dependencyInfoSet, Path appPath, AnalysisVulnerabilityElements elements,
                                               GlobalAnalysisResult result) {
        // Every mode other than REFLECTION returns at once, so the reflection edge filter and
        // failure statuses are set only in that mode.
        if (!config.mode.equals(AnalysisLevel.REFLECTION)) return;

        // The classpath is resolved again from the dependency set rather than taken from the
        // jarPaths field.
        String jarPaths = resolveClasspath(dependencyInfoSet);

        logger.log("start reflection analysis");
        // The trace analyzer is rebuilt first so it uses the class filter chosen in
        // resolveVulnerableElements.
        setupTraceAnalyzer();
        // Runs before the loop; its failure becomes the starting value of each vulnerability's
        // failure flag.
        boolean reflectionFail = setupReflectionAnalysis(jarPaths);
        // vulnerabilities whose analysis did not succeed
        Set<String> smVulnerabilities = getGlobalResult()
                .getSha1ToCveToStatus()
                .values()
                .stream()
                .flatMap(cveToStatus -> cveToStatus.entrySet().stream())
                .filter(cveToStatus -> !cveToStatus.getValue().equals(VulnerabilityAnalysisResult.Status.SUCCESS))
                .map(Map.Entry::getKey)
                .collect(Collectors.toSet());
        // vulnerabilities that already have traces
        Set<String> traceConcat = result.getSha1ToVulnerableElements()
                .values()
                .stream()
                .flatMap(Collection::stream)
                .map(AnalysisVulnerableElement::getVulnerableTraces)
                .filter(v -> !v.isEmpty())
                .flatMap(Collection::stream)
                .map(AnalysisVulnerabilityTrace::getVulnerability)
                .collect(Collectors.toSet());
        // unprocessed vulnerabilities
        Set<String> unprocessedVulnerability = Sets.difference(
                elements.getSha1ToElements()
                        .values()
                        .stream()
                        .flatMap(Collection::stream)
                        .map(AnalysisLibVulnerability::getVulnerability)
                        .collect(Collectors.toSet()),
                Sets.union(smVulnerabilities, traceConcat)
        );
        // iterate all flagged libraries
        for (Collection<AnalysisLibVulnerability> vulnerabilities : elements.getSha1ToElements().values()) {

            // iterate vulnerabilities
            for (AnalysisLibVulnerability libVulnerability : vulnerabilities) {
                // Each vulnerability starts from the global outcome and may be marked failed
                // further by its own trace error.
                boolean vulnerabilityFailed = reflectionFail;

                // check if vulnerability is in unvisited set
                String vulnerability = libVulnerability.getVulnerability();
                // Skips a vulnerability that already has traces or a non-success status. For
                // example, with V1, V2 and V3 flagged, V1 traced and V2 at FAILURE, only V3 is
                // processed. The set is not changed inside the loop, so V3 is processed once per
                // library that lists it.
                if (!unprocessedVulnerability.contains(vulnerability)) {
                    continue;
                }
                // setup trace generator
                ReflectionTraceBuilder traceBuilder = traceAnalyzer.setVariables(new HashMap<>());
                Set<String> traces = Collections.emptySet();
                try{
                    // Each vulnerability gets a new cache, which replaces the shared field, so
                    // later steps see only the last vulnerability's graphs.
                    dotGraphCache = new DotGraphCache();

                    traces = traceBuilder.buildTraces(resolveAppPathFor(appPath.toString()), getTargetElements(libVulnerability),
                            getDotDir() + File.separator, dotGraphCache, traceSettings);
                }
                catch (Exception e){
                    logger.error("Error in setting reflection based traces for " + vulnerability, e);
                    vulnerabilityFailed = true;
                }

                // Traces win over failure: any trace found is recorded even if an error was also
                // logged.
                if (!traces.isEmpty()) {
                    addReflectionEdges(traceBuilder.getReflectionEdges());
                    traceIndex.putAll(traceBuilder.getTraceIndex());
                    RoughAnalysisResult traceResult = new RoughAnalysisResult(libVulnerability,
                            Lists.newArrayList(traces));

                    addRoughResult(result, libVulnerability, traceResult);
                }
                else if (vulnerabilityFailed) {
                    // log reflection failure
                    // flag vulnerability as failed
                    logger.error(MessageCode.EUA530,
                            "",
                            libVulnerability.getSha1() + ":" + libVulnerability.getVulnerability());
                    // Reached only when no trace was found and a failure occurred; no traces and
                    // no failure leave the status unchanged.
                    VulnerabilityStatusTracker.setStatus(libVulnerability.getSha1(),
                            VulnerabilityAnalysisResult.Status.FAILURE,
                            libVulnerability.getVulnerability(),
                            getGlobalResult());
                }
            }
        }

        logger.log("end reflection analysis");
    }

    @Override
    public final boolean isNestedScanEnabled() {
        // Always false, so nested archives are not scanned by this analyzer.
        return false;
    }

    @Override
    @SneakyThrows
    public final StringSetIndex scanApplication(AnalysisResult ar, String dependencyCP, File dotDir, DotGraphCache dotGraphCache, Map<Path, String> dependencies) {

        Map traceResults;
        try {
            // Stored for resolveVulnerableElements, which reads this field later.
            canonicalPath = new File(dependencyCP).getCanonicalPath();
        } catch (IOException e) {
            throw new AnalysisException2("Error getting path: " + dependencyCP, e);
        }

        // The directory is prepared before its existence is checked, so the check fails only if
        // preparation did not create it.
        prepareDotDir(dotDir);

        LoggingHolder logging = new LoggingHolder(config.getJdepsCommand());
        if (!dotDir.exists()) {
            throw new AnalysisException2("Given dotDir doesn't exist [" + dotDir + "]");
        }
        File appFile = DependencyGraph.toCanonicalFile(dependencyCP);
        // A path that is the default key skips the existence check.
        if (!ViaUtils.isDefaultKey(appFile) && !appFile.exists()) {
            String errorMsg = "File doesn't exist:" + appFile.getCanonicalPath();
            LoggingHolder.logger.log(MessageCode.EUA140 + ": " + errorMsg);
            throw new AnalysisException2(errorMsg);
        }
        String appCanonicalPath = appFile.getCanonicalPath();

        // the second runner of each kind only when jdeps supports it
        Collection runners = new ArrayList<>();
        // Three runner kinds are always added in a fixed order; when jdeps is version 10 or newer
        // each kind also gets a second instance created with true, giving six runners instead of
        // three.
        boolean multiRelease = new JdepsVersionChecker(logging.name).isJava10OrNewer();
        runners.add(new JdepsExecutor(logging.name, dotDir, false));
        if (multiRelease) {
            runners.add(new JdepsExecutor(logging.name, dotDir, true));
        }
        runners.add(new SymlinkClassPathJdeps(logging.name, dotDir, false));
        if (multiRelease) {
            runners.add(new SymlinkClassPathJdeps(logging.name, dotDir, true));
        }
        runners.add(new ClasspathDirectory(logging.name, dotDir, false));
        if (multiRelease) {
            runners.add(new ClasspathDirectory(logging.name, dotDir, true));
        }
        JDepsRunnerChain jDepsRunnerChain = new JDepsRunnerChain(Lists.newArrayList(runners));
        // The application path and the pruned classpath from resolveAppPath are passed to the
        // chain.
        jDepsRunnerChain.run(appCanonicalPath, jarPaths);

        indexDotFiles(dotDir);

        // The dot files indexed just before are loaded into the given cache, keyed by the
        // dependency map.
        traceResults = loadDotGraphs(dotGraphCache, getDotDir(), dependencies);

        return new StringSetIndex(traceResults);
    }


    @Override
    protected final boolean isEmptyResult(AnalysisVulnerabilityElements previousResult, AnalysisVulnerabilityElements currentResult) {
        // Only the current result decides; the previous result is not consulted.
        return currentResult.isEmpty();
    }

    @Override
    @SneakyThrows
    protected final Pair2<GlobalAnalysisResult, Boolean> analyzeEntryClass(AnalysisLibVulnerability libVulnerability, int entryClassCount, float analysisCount,
                                                                                        RoughEntry entryClass) {
        // Starts empty, so a null call graph yields an empty result with no request for
        // reflection.
        GlobalAnalysisResult fileResults = new GlobalAnalysisResult();

        // print percent of elements processed
        progressLogger.update(analysisCount / entryClassCount * 100.0, 5);

        String entryClassName = entryClass.getName();
        boolean reflectionAnalysisNeeded = false;
        logger.log("try to build callGraph for entryClass: " + entryClassName);
        CallGraph callGraph;
        if (config.isMode(AnalysisLevel.DEEP)) {
            // DEEP loads entry points from the scope file; every other mode builds a type-based
            // graph and wraps it as both views of a CallGraphView.
            callGraph = callGraphBuilder.loadEntryPoints(entryClassName, new File(getScopeFilePath()));
        } else {
            ViaCallGraph typeGraph = buildTypeBasedCallGraph(entryClassName, libVulnerability);
            callGraph = new CallGraphView(typeGraph, typeGraph);
        }

        if (callGraph != null) {
            CallGraphExporter.writeCallGraph(libVulnerability, entryClassName, callGraph, config);
            TraceResultBuilder globalAnalyzer = new TraceResultBuilder(traceIndex);
            // Traces are built against the shared traceIndex, which runReflectionAnalysis also
            // fills.
            GlobalAnalysisResult graphResults = globalAnalyzer.build(callGraph, libVulnerability);
            fileResults.append(graphResults.getSha1ToVulnerableElements());

            boolean foundTraces =
                    graphResults.getSha1ToVulnerableElements()
                            .values()
                            .stream()
                            .flatMap(Collection::stream)
                            .collect(Collectors.toList()).stream()
                            .anyMatch(result -> !result.getVulnerableTraces().isEmpty());
            // Reflection is asked for only when no traces were found, as the reflection analysis
            // looks only at vulnerabilities without traces; such a graph is also recorded as empty.
            if (!foundTraces) {
                reflectionAnalysisNeeded = true;
                recordEmptyCallGraph(callGraph);
            }
        }
        // The flag tells the caller whether this entry class produced no traces.
        return new Pair2<>(fileResults, reflectionAnalysisNeeded);
    }

    @Override
    protected final void cleanup() {
        if (scanResult != null) {
            scanResult.close();
        }
        // Closes the jars of the loader's scope; the scan result is closed first when one was set.
        CallGraphExporter.closeAllJars(callGraphBuilder.scope);
        if (config.runtimePath != null) {
            // Deletes the temporary folder where collectDependencies copied zip dependencies as
            // jars.
            FileUtils.deleteQuietly(Paths.get(config.runtimePath).toFile());
        }
        super.cleanup();
    }

    @Override
    protected final void markOverriddenMethods(GlobalAnalysisResult elements) {
        // Relies on vulnerableElements having been filled by resolveVulnerableElements.
        for (Collection<AnalysisVulnerableElement> libraryElements : elements.getSha1ToVulnerableElements().values()) {
            for (AnalysisVulnerableElement element : libraryElements) {
                String entryElement = element.getElement();

                boolean overridingMethod = vulnerableElements.stream().
                        anyMatch(vulnerableElement -> {
                            String vulnerableElementName = vulnerableElement.getElement();
                            // For example, vulnerable element "com.x.B:run" matches both
                            // "com.x.B:run" and "com.x.B", since its class part before the colon
                            // is also compared.
                            if (vulnerableElementName.equals(entryElement)) {
                                return true;
                            } else if (vulnerableElementName.contains(":")) {
                                return entryElement.equals(vulnerableElementName.split(":")[0]);
                            }
                            return false;
                        });
                if (overridingMethod) {
                    for (AnalysisVulnerabilityTrace trace : element.getVulnerableTraces()) {
                        // The invocation at index 0 of each trace is the one relabeled.
                        AnalysisCodeInvocation lastMethod = trace.getCodeInvocations().get(0);
                        // The suffix is appended once per call, so running this twice on the same
                        // result appends it twice.
                        lastMethod.setMethodName(lastMethod.getMethodName() + " (overridden by a vulnerable method)");
                    }
                }
            }
        }
    }

    /**
     * Whether a superclass of the element's class declares its method as a vulnerable element too; the
     * class hierarchy, loaded past ROUGH, tells.
     */
    private boolean overridesVulnerable(String element, Set<String> names) {
        // Only the first two parts are used, so "a.B:run" tests each superclass name plus ":run".
        // Elements without a colon, or a missing hierarchy, give a null type and false. Only the
        // superclass chain is walked, not interfaces.
        String[] parts = element.split(":");
        SourceNode type = parts.length < 2 || callGraphBuilder.classHierarchy == null ? null
                : callGraphBuilder.classHierarchy.findSourceNode(TypeReferences.of(LoaderRef.APPLICATION, TypeNames.of(parts[0])));
        for (SourceNode superclass = type == null ? null : type.getSuperclass(); superclass != null; superclass = superclass.getSuperclass()) {
            if (names.contains(CallGraphUtils.classNameOf(superclass) + ":" + parts[1])) {
                return true;
            }
        }
        return false;
    }

    @SneakyThrows
    private ViaCallGraph buildTypeBasedCallGraph(String entryClassName, AnalysisLibVulnerability libVulnerability) {
        ViaCallGraph callGraph;
        logger.log("start building type based callgraph for entryClass: " + entryClassName);
        // Loads the hierarchy from the scope file on each call; the result is passed to the graph
        // builder below.
        ClassRepository classHierarchy = callGraphBuilder.loadClassHierarchy(getScopeFilePath());
        // get all class implementations
        Set<RouteTarget> entryClassPool = config.isMode(AnalysisLevel.DEEP) ?
                callGraphBuilder.findClassMethods(entryClassName) :
                new HashSet<>(CallGraphUtils.getImplementors(entryClassName, callGraphBuilder.classHierarchy));
        // convert to reference entries


        Set<CallGraphNode> entryClasses;
        // A null or empty pool is reported as a load failure and gives an empty entry set instead
        // of an error.
        if (entryClassPool == null || entryClassPool.isEmpty()) {
            entryClasses = Collections.emptySet();
            callGraphBuilder.reportLoadFailure(entryClassName);
        } else {
            entryClasses = entryClassPool
                    .stream()
                    .map(CallGraphUtils::toEdgeTarget)
                    .collect(Collectors.toSet());
        }

        // add vulnerable methods (methodname, classname)
        Set<VulnerableElement> vulnElements = libVulnerability.getElementsCopy().stream()
                .peek(this::parseElement)
                .collect(Collectors.toSet());
        // The build stops at a node when any vulnerable element's class part equals the simple
        // class name of an entry in the changed collection and its method equals that entry's
        // name. For example, element "Parser:parse" matches owner "com.acme.Parser" with name
        // "parse"; the class part is compared as written.
        typeGraphBuilder.stopPredicate = em -> vulnElements.stream()
                // has signature
                .anyMatch(vulnerableElement -> em.changed.stream()
                // match simple class name and method name
                .anyMatch(s -> {
                    ClassName id = s.owner;
                    int index = id.value.lastIndexOf(".");
                    var className = index != -1 ? id.value.substring(index + 1) : id.value;
                    return vulnerableElement.getClassName().equals(className)
                            && vulnerableElement.getMethod().equals(s.name);
                }));

        try {
            callGraph = typeGraphBuilder.buildCallGraph(entryClasses, classHierarchy);
        } catch (CallGraphBuildException e) {
            // Only the message is carried over into the new exception.
            throw new AnalysisException2(e.getMessage());
        }
        return callGraph;
    }

    private void parseElement(VulnerableElement vulnerableElement) {
        // For example "a.B:run" sets class "a.B" and method "run"; a third part is ignored, and
        // with no colon only the class is set.
        String[] elementClasses = vulnerableElement.getElement().split(":");

        if (elementClasses.length > 0) {
            vulnerableElement.setClassName(elementClasses[0]);

            if (elementClasses.length > 1) {
                vulnerableElement.setMethod(elementClasses[1]);
            }
        }
    }

    @Override
    @SneakyThrows
    public final Path resolveAppPath(AnalysisResult result, Map<Path, String> scope) {
        try {
            // The base resolution runs first; its result's projectVersion is then used as the
            // application path.
            super.resolveAppPath(result, scope);
            String appPath = result.projectVersion;
            if (ViaUtils.isKeyFile(appPath)) {
                // The extractor type is chosen by archive extension, and filtering by scope
                // produces the extracted directory.
                appExtractor = createExtractor(result.analysisData, appPath);
                extractedAppPath = appExtractor.filter(scope);
                extractedPaths = Collections.singleton(appPath);
            }
            else {
                // The fixed folder must be set before the forEach below, because
                // extractScopedClasses writes into it.
                extractedAppPath = Paths.get(config.outputDirectory, "eua_extracted_app_path");
                ModuleScanner moduleScanner = new ModuleScanner(Paths.get(this.config.altPath), new HashSet<>(scope.keySet()));
                PathStringIndex moduleScanIndex = moduleScanner.scan2();
                logger.logToFile(moduleScanIndex.pathStrings.asMap(), "appPath.txt");
                // Each module path's scoped classes are extracted into the shared folder, and the
                // module paths are then removed from the classpath.
                moduleScanIndex.pathStrings.asMap().forEach(this::extractScopedClasses);
                removeAppPathsFromClasspath(moduleScanIndex.pathStrings.keys());
                extractedPaths = moduleScanIndex.pathStrings.keySet().stream().map(Path::toString).collect(Collectors.toSet());
            }
            // A default-key path skips the check; otherwise no class file, or an error walking the
            // folder, aborts the analysis.
            if (!ViaUtils.isDefaultKey(extractedAppPath.toFile()) && !containsClassFiles(extractedAppPath)) {
                String errorMsg = "Extracted appPath:" + extractedAppPath + " has no class files.";
                logger.error(MessageCode.EUA260,
                        "No application classes to analyze." +
                                " Please verify that the appPath artifact is not empty.",
                        "");
                throw new AnalysisException3(errorMsg);
            }
        } catch (AnalysisException | IOException e) {
            // Both errors are rethrown as AnalysisException3 with only the message kept.
            throw new AnalysisException3(e.getMessage());
        }

        return extractedAppPath;
    }

    // picks the extractor matching the archive type
    private AppPathFilter createExtractor(StringSetHolder preferences, String path) throws IOException {
        File file = DependencyGraph.toCanonicalFile(path);
        Path destination = Paths.get(this.config.outputDirectory);

        // ear archives get their own extractor
        return ArchiveExtractor.getExtension(file.getName()).equals("ear") ?
                new EarExtractor(file, destination, preferences) :
                new CompoundJarFilter(file, destination,true, preferences);
    }

    private void removeAppPathsFromClasspath(Multiset<Path> strings) {
        Set<String> finalJarPaths = new HashSet<>();
        for (String jarPath : ArchiveExtractor.splitPathList(jarPaths)) {
            Path path = Paths.get(jarPath);
            // add any paths not within app path to classpath
            if (!strings.contains(path)) {
                finalJarPaths.add(jarPath);
            }
        }
        // The pruned list is joined back into the jarPaths string that jdeps and the scope file
        // use.
        jarPaths = DependencyGraph.joinPaths(finalJarPaths);
    }

    private void extractScopedClasses(Path outputPath, Collection<String> scopedClasses) {
        // Only entries whose names are in scopedClasses are extracted from the module at this path
        // into extractedAppPath.
        ArchiveExtractor.extract(outputPath.toString(), scopedClasses::contains, extractedAppPath);
    }

    private boolean containsClassFiles(Path appPath) {
        boolean containsClassFiles = false;
        try {
            // Stops at the first regular file ending in ".class"; an IOException leaves false,
            // which resolveAppPath treats as an empty application.
            containsClassFiles = Files.walk(appPath).anyMatch(this::isClassFile);
        } catch (IOException e) {
            logger.error("Failed to validate app path.", e);
        }
        return containsClassFiles;
    }

    @Override
    @SneakyThrows
    public final Collection<DependencyInfo> collectDependencies(AnalysisVulnerabilityElements rawElements, Collection<DependencyInfo> dependencyInfos, String dotDirectory) {

        final Collection<DependencyInfo> unpackedDependencies = super.collectDependencies(rawElements, dependencyInfos, dotDirectory);

        if(config.runtimePath == null){
            // Created lazily on the first call, and deleted by cleanup.
            config.runtimePath = config.resolveDotPath("tmpZipFolder");
        }
        String tmpCopyDir = config.runtimePath;
        List<DependencyInfo> dependencyQueue = new LinkedList<>(unpackedDependencies);
        // Breadth-first walk: each dependency's children are queued after it, so every descendant
        // is visited.
        while (!dependencyQueue.isEmpty()) {
            DependencyInfo dependencyInfo = dependencyQueue.get(0);
            dependencyQueue.remove(dependencyInfo);
            if (dependencyInfo.getSystemPath().endsWith(".zip")) {
                dependencyInfo.setType("jar");
                // For example "/deps/lib.zip" with runtime folder "/out/tmp" becomes
                // "/out/tmp/lib.jar"; the type is set to jar before the copy.
                String targetPath = Paths.get(tmpCopyDir, Paths.get(dependencyInfo.getSystemPath()).getFileName().toString()).toString()
                                        .replace(".zip", ".jar");
                try {
                    String nativeSystemPath = dependencyInfo.getSystemPath();
                    FileUtils.copyFile(new File(nativeSystemPath), new File(targetPath));
                } catch (IOException e) {
                    throw new AnalysisException2("Failed to copy zip dependency " + dependencyInfo.getSystemPath() + " to " + "tmp folder " + tmpCopyDir);
                }
                // The new path is set only after a successful copy, since a failed copy throws
                // first.
                dependencyInfo.setSystemPath(targetPath);
            }
            dependencyQueue.addAll(dependencyInfo.getChildren());
        }
        return unpackedDependencies;
    }

    private boolean isClassFile(Path path) {
        return path.toFile().isFile() && path.toFile().getName().endsWith(".class");
    }

    @Override   
    protected final void shutdownExecutor(ExecutorService executorService, String errorMessage) {
        // Only shutdown is called, so this returns without waiting for running tasks.
        executorService.shutdown();
    }

    @Override
    protected final boolean filterDependency(AnalysisVulnerabilityElements rawElements, String action, DependencyInfo dependency, boolean skipSystemScope) {
        // a dependency that is no archive (not a zip) is left out, so jdeps runs on the others
        boolean satisfied = super.filterDependency(rawElements, action, dependency, skipSystemScope) && isSupportedArchive(new File(dependency.getSystemPath()));
        // A runtime-scope dependency must also pass skipSystemScope or a resolvable path; other
        // scopes keep only the base and archive checks.
        if (isRuntimeScope(dependency)) {
            String systemPath = dependency.getSystemPath();
            satisfied &= skipSystemScope || isResolvablePath(systemPath);

            if(!satisfied){
                // Logged for a runtime-scope dependency that fails any check, not only the path
                // check.
                logger.log("Filtering runtime scope dependency - " + dependency.getGroupId() + ":" + dependency.getArtifactId());
            }
        }
        return satisfied;
    }

    private static boolean isRuntimeScope(DependencyInfo dependency) {
        // A null scope counts as not runtime.
        return (dependency.getScope() != null) && dependency.getScope().equals("runtime");
    }

    @Override
    protected final boolean isIncludedDependency(String projectType, DependencyInfo dependency, boolean skipSystemScope) {
        // False only for a runtime-scope dependency when skipSystemScope is false; every other
        // case is included.
        return !(isRuntimeScope(dependency) && !skipSystemScope);
    }

    @Override
    protected final boolean matchesTarget(CallGraphNode rootMethod, CallSiteRef endMethod) {
        // Compares the call site's signature with the root node's method signature through the
        // type-graph builder's matcher.
        return CallGraphBuilder2.matchesMethod(endMethod.signature, rootMethod.getMethodRef().getMethodSignature());
    }

    @Override
    protected final boolean isAlreadyAnalyzed(RoughEntry firstEntryClasses) {
        boolean alreadyAnalyzed = false;
        for (RoughEntry secondEntryClasses : analyzedEntries) {
            // Entries count as the same when their names are equal; a linear scan over
            // analyzedEntries stops at the first match.
            if (secondEntryClasses.getName().equals(firstEntryClasses.getName())) {
                alreadyAnalyzed = true;
                break;
            }
        }
        return alreadyAnalyzed;
    }
}
