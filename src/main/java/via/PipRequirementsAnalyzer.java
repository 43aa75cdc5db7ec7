/*
 * Finds where the vulnerable elements of pip dependencies live in their Python sources and traces
 * which application modules reach them. scanApplication must run first. It extracts and optionally
 * installs the bundled Python parser, writes each dependency's package location to
 * site_packages.json, runs a dot exporter and loads the module graphs. It then resolves each
 * vulnerable element's dotted name to a .py file and an optional member. The fields it sets
 * (applicationPath, packageLocations, importsJsonPath, pythonRoot) are read later by parseModule,
 * prepareAnalysis and analyzeEntryClass. The other overrides filter vulnerabilities by referenced
 * modules, build a label graph from the cached dot graphs, and compute reachable and transitive
 * module sets over it.
 */
package via;

import com.google.common.base.Strings;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.TimeoutException;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import lombok.SneakyThrows;

import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.lang.StringUtils;
import org.lorlerix.agent.api.model.DependencyInfo;
import org.lorlerix.agent.utils.DependencyInfoUtils;
import org.lorlerix.agent.via.api.InvocationType;
import org.lorlerix.agent.via.api.VulnerabilityAnalysisResult;
import org.lorlerix.analysis.ar.nodes.ARFile;
import org.lorlerix.analysis.ar.nodes.ARType;

import lorlerix.analysis.utils.MessageCode;
import lorlerix.analysis.utils.ViaLogger;
import lorlerix.via.api.vulnerability.mapping.AnalysisLibVulnerability;
import lorlerix.via.api.vulnerability.mapping.AnalysisVulnerabilityElements;
import lorlerix.via.api.vulnerability.mapping.VulnerableElement;
import lorlerix.via.api.vulnerability.update.GlobalAnalysisResult;

public final class PipRequirementsAnalyzer extends BaseAnalyzer {
    /**
     * locateElement drops a leading segment that equals one of these names (compared lower-cased)
     * before resolving the rest of the dotted name again.
     */
    private static final List<String> sourceDirNames = Lists.newArrayList("src", "lib");
    /**
     * Joins the member-name segments that resolveModule collects as it walks up a module path; the
     * segments are stored innermost first and reversed before lookup.
     */
    private static final String SUFFIX_DELIMITER = "###";
    private final ViaLogger logger = ViaLogger.getInstance();
    /**
     * Module key to absolute package path, filled in scanApplication; it is serialized to
     * site_packages.json and read by prepareAnalysis to shorten file paths.
     */
    private Map<String, String> packageLocations;
    private String sitePackagesJsonPath;
    /**
     * The precise per-entry analysis; prepareAnalysis re-initializes it before every
     * analyzeEntryClass call.
     */
    private final PythonRefinement refinement;
    private final ResourceExtractor resourceExtractor = new ResourceExtractor();
    /**
     * The dot graph path from the last scanApplication call, passed on to the refinement.
     */
    private String applicationPath;

    private String pipPath() {
        // A configured python.pipPath wins; otherwise the command is chosen by operating system.
        return config.findProperty("python.pipPath").orElse(defaultPipCommand());
    }

    private static String defaultPipCommand() {
        return PathNormalizer.pickByOs("pip", "pip3");
    }

    private static String defaultPythonCommand() {
        return PathNormalizer.pickByOs("python", "python3");
    }

    private String pythonPath() {
        return config.findProperty("python.path").orElse(defaultPythonCommand());
    }

    private static boolean isWindows() {
        // Matches any os.name containing "win", ignoring case.
        return System.getProperty("os.name").toLowerCase().contains("win");
    }

    /**
     * scanApplication treats the existence of this script as proof that the venv install
     * succeeded, so both paths must match what the install scripts create.
     */
    private static Path getVenvActivateCmdPath(String venvPath) {
        if (isWindows()) {
            return Paths.get(venvPath, "venv", "Scripts", "activate.bat");
        }
        return Paths.get(venvPath, "venv", "bin", "activate");
    }

    public PipRequirementsAnalyzer(AnalysisSettings settings) {
        super(settings);
        refinement = new PythonRefinement();
        // The next line casts this parser to PythonFileParser to hand it the python command, so
        // the Python parser must be of that type.
        this.sourceParser = SourceParser.forLanguage(AnalysisContext2.Python);
        ((PythonFileParser) this.sourceParser).pythonPath = pythonPath();
        pipPath();
    }

    @Override
    public final Map<Path, String> mapLibraryPaths(Collection<DependencyInfo> deps) {
        // Maps each non-blank package path of each dependency to that dependency's sha1, so
        // several paths can point to one sha1 and a later dependency overwrites an equal path.
        Map<Path, String> arcFileToSha1Map = new HashMap<>();
        deps.forEach(dep -> {
            DependencyInfoUtils.pathsOf(dep).entrySet().forEach(entry -> {
                if (StringUtils.isNotBlank(entry.getValue())) {
                    // The module name is the dependency's first path key, the same for every
                    // entry. For "pkg.sub" with path "/site/pkg", every "pkg" is removed from
                    // "/site/pkg", giving "/site/". The dotted name as "pkg/sub" is then appended,
                    // giving "/site/pkg/sub".
                    if(getModuleName(dep).contains(".")){
                        final String arNodeRootName = getModuleName(dep).split("\\.")[0];
                        arcFileToSha1Map.put(Paths.get(Paths.get(entry.getValue()).toAbsolutePath().toFile().toString()
                                        .replace(arNodeRootName, ""),
                                getModuleName(dep).replace(".",File.separator)),
                                dep.getSha1());
                    }else{
                        arcFileToSha1Map.put(Paths.get(entry.getValue()).toAbsolutePath(), dep.getSha1());
                    }
                }
            });
        });
        return arcFileToSha1Map;
    }

    /**
     * Takes the first key in the map's iteration order, falling back to the dependency's fallback
     * name when it has no paths.
     */
    private static String getModuleName(DependencyInfo dep) {
        final Map<String, String> paths = DependencyInfoUtils.pathsOf(dep);
        if (paths.size() > 0) {
            return paths.keySet().iterator().next();
        }
        return DependencyInfoUtils.fallbackName(dep);
    }

    @Override
    public final String getArchiveType() {
        return "pip-requirements";
    }

    @Override
    public final boolean isAnalysisOptional() {
        return false;
    }

    @Override
    public final boolean removeBlankModules(AnalysisVulnerabilityElements vulns, String moduleName, DependencyInfo dep) {
        // The return value is only the base class's result; the blank-path removal below does not
        // change it.
        final boolean removed = super.removeBlankModules(vulns, moduleName, dep);

        // Keys are collected first and removed after the loop, because removing entries while
        // iterating the entry set would fail.
        List<String> emptyModules = new LinkedList<>();
        Map<String, String> paths = DependencyInfoUtils.pathsOf(dep);
        if (!paths.isEmpty()) {
            for (Map.Entry<String, String> entry : paths.entrySet()) {
                if (StringUtils.isBlank(entry.getValue())) {
                    emptyModules.add(entry.getKey());
                    reportBlankModule(dep, "(artifactId:" + getModuleName(dep) + ", module: " + entry.getKey() + ")", dep.getSha1());
                }
            }
            // Drops the blank-path modules through the map that pathsOf returns, after each one
            // has been reported.
            emptyModules.forEach(DependencyInfoUtils.pathsOf(dep)::remove);
        }

        return removed;
    }

    @Override
    public final Path getParentDirectory(Path path) {
        return path.toFile().getParentFile().toPath();
    }

    @Override
    public final String getElementSeparator() {
        // Element strings carry a file location after this marker; toLibraryKeys and
        // filterVulnerability keep only the text before it.
        return "@@@";
    }

    @Override
    public final boolean isAcceptedFile(File f) {
        // Requirements files, setup.py files and directories are always accepted.
        boolean fileLabel = f.getName().endsWith("requirements.txt") || f.getName().endsWith("setup.py") || f.isDirectory();

        // Any other file is rejected only when neither it nor a child named ".py" under its path
        // exists.
        if (fileLabel == false && !Paths.get(f.getPath()).toFile().exists() && !Paths.get(f.getPath(), ".py").toFile().exists()) {
            return false;
        }

        return true;
    }

    @Override
    public final boolean isExcludedPath(String path, DependencyInfo dep, boolean isRearchMapSource) {
        // Every path not ending in .so is excluded. A .so path is kept as soon as one of the
        // dependency's source entries is a directory.
        if (path.endsWith(".so")) {
            for (String kt : sourceFilesOf(dep)) {
                File file = new File(kt);
                if (path.endsWith(".py") && file.isFile() || file.isDirectory()) {
                    return false;
                }
            }
            return true;
        }
        return true;
    }

    @SneakyThrows
    @Override
    public final StringSetIndex scanApplication(AnalysisResult result, String dotgraph, File sources, DotGraphCache dotGraphCache, Map<Path, String> map) {
        Collection<DependencyInfo> deps = result.dependencies;
        // Kept for prepareAnalysis, which hands it to the refinement.
        applicationPath = dotgraph;
        prepareWorkDir(sources);
        Predicate<String> parserFilter = name -> name.contains("python_parser");
        // Extracts the python_parser resources from the running jar into the tools path, or the
        // log directory when no tools path is set. The filter keeps only entries whose name
        // contains "python_parser".
        Path extractedPath = resourceExtractor.extractResources(config.toolsPath != null ? config.toolsPath : logger.getEUALogsDirectory().toString(),
                AnalysisContext2.Python.toString(), "python", resourceExtractor.locator.getRunningJar().toPath().resolve("python_parser").toString(), parserFilter);
        // When resources were extracted, the parser lands in a python_parser subdirectory;
        // otherwise the returned path is already the parser directory.
        parserDirectory = resourceExtractor.locator.shouldExtract() ? extractedPath.resolve("python_parser") : extractedPath;
        pythonRoot = parserDirectory;
        // The "out" directory beside the sources, made canonical so that later "../data" and file
        // names resolve from a real path.
        File parentPath = Paths.get(sources.getCanonicalPath(), "../out").toFile();
        parentPath =parentPath.getCanonicalFile();
        sources.mkdirs();
        config.prepareDirectories();
        // The install script gets the python and pip commands and three minutes (180000 ms). A
        // non-zero exit or a missing activate script aborts the scan, and a timeout becomes a
        // RuntimeException too.
        if (useVenv) {
            String venvPath = parserDirectory.toString();
            String pythonPath = pythonPath();
            String pipPath = pipPath();
            String[] cmd;
            if (isWindows()) {
                String installVenvFile = Paths.get(venvPath, "install.bat").toFile().getCanonicalPath();
                cmd = new String[] {installVenvFile, pythonPath, pipPath};
            } else {
                cmd = new String[] {"sh", "install.sh", pythonPath, pipPath};
            }
            ViaLogger.getInstance().log("Activate venv: " + venvPath + " " + Arrays.toString(cmd));

            ProcessRunner2 venvProcess = new ProcessRunner2(venvPath, cmd);
            try {
                venvProcess.timeoutMillis = 180_000;
                int exitCode = venvProcess.execute3();
                if (exitCode != 0 || !getVenvActivateCmdPath(venvPath).toFile().exists()) {
                    throw new RuntimeException(String.format("Failed to install venv. Exit code: %s. Process output: %s", exitCode, venvProcess.output));
                } else {
                    ViaLogger.getInstance().log(String.format("Successfully installed venv in %s", venvPath));
                }
            } catch (TimeoutException e) {
                throw new RuntimeException("Process timeout in install venv");
            }
        }

        // parseModule passes this imports file to the parser; it sits in a "data" directory beside
        // "out".
        importsJsonPath = Paths.get(parentPath.getCanonicalPath(), "../data/imports.json").toString();

        sitePackagesJsonPath = Paths.get(parentPath.getCanonicalPath(), "site_packages.json").toString();
        packageLocations = new HashMap<>();
        // Every path key of every dependency goes into one map; when two dependencies share a key,
        // the later one's absolute path wins.
        deps.forEach(dep -> DependencyInfoUtils.pathsOf(dep).forEach((k, v) -> packageLocations.put(k, new File(v).getAbsolutePath())));

        // Written as pretty-printed JSON before the exporter runs, because the exporter is given
        // this file's path; try-with-resources closes the writer even on failure.
        try (Writer writer = new FileWriter(sitePackagesJsonPath)) {
            Gson gson = new GsonBuilder().setPrettyPrinting().create();
            gson.toJson(packageLocations, writer);
        }

        // The exporter script is chosen by operating system and lives in the parser directory.
        String exeName = PathNormalizer.pickByOs("export.bat", "export.sh");
        String dotExporterExecutable = Paths.get(parserDirectory.toString(), exeName).toString();
        try {
            final PythonDotExporter dotExporter = new PythonDotExporter(dotExporterExecutable, pythonPath(), ViaLogger.getInstance()::log);
            dotExporter.exportDot(new File(dotgraph).getParentFile().getCanonicalPath(),
                                  sources.getCanonicalPath(),
                                  sitePackagesJsonPath,
                                  ViaLogger.INSTANCE::log);
        } catch (JdepsFailureException e) {
            // An exception carrying exit code 0 is ignored and the scan continues. With code 2 it
            // is logged as EUA270 and then rethrown; with code 3 it is logged as EUA275 and the
            // scan goes on.
            final int exitCode = e.exitCode;
            if (exitCode != 0) {
                // 2 - problem in an application file, 3 - problem in a dependency file
                if (exitCode == 2 || exitCode == 3) {
                    final String suspectedInvalidFile = exitCode == 2 ? "application" : "dependency";
                    final MessageCode messageCode = exitCode == 2 ? MessageCode.EUA270 : MessageCode.EUA275;
                    final String errMessage = String.format("File not found / Syntax error in %s file", suspectedInvalidFile);
                    logger.error(messageCode, "", errMessage);
                }

                // any non-zero exit code except 3 is fatal
                final int i = 3;
                if (exitCode != i) {
                    throw new RuntimeException(String.format("Failed while extracting dots from project files.%nExit-code: %d%n \nMessage: %s\nErr output: %s",
                            exitCode,
                            e.getMessage(),
                            e.output));

                }
            }
        }

        prepareSources(sources);

        // Reads the dot graphs from the configured dots directory, using the path-to-sha1 map from
        // mapLibraryPaths to tie them to artifacts.
        Map<ArtifactKey, Set<String>> dotFiles = loadDotGraphs(dotGraphCache, config.getDotsPath(), map);

        // Each vulnerable library is paired with the first dependency of its sha1. Its source
        // files are the map keys whose sha1 matches case-insensitively, each resolved to its real
        // path.
        dependencyInfosOf(result).forEach((k, v) -> {
            Set<Path> sourceFiles = new HashSet<>();
            String shaKey = k.getSha1();

            for (Map.Entry<Path, String> p : map.entrySet()) {
                if (p.getValue().equalsIgnoreCase(shaKey)) {
                    sourceFiles.add(resolveRealPath(p.getKey()));
                }
            }
            // Marks the library FAILURE when no source file matched, unless the dependency is
            // exempt.
            if (sourceFiles.isEmpty() && !DependencyInfoUtils.isExempt(v)) {
                final String libName = k.getVulnerability();
                VulnerabilityStatusTracker.setStatus(shaKey, VulnerabilityAnalysisResult.Status.FAILURE, libName, getGlobalResult());
                logger.error("Failed to locate library source files for elements of " + libName + ". Artifact: " + k.getArtifactId() + ", Artifact SHA1: " + shaKey);
            }

            // findElementInSources picks sourceFiles.iterator().next() on failure, so it is only
            // called with a non-empty set.
            if (!sourceFiles.isEmpty()) {
                for (VulnerableElement de : k.getElementsCopy()) {
                    findElementInSources(k, k.getSha1(), sourceFiles, de);
                }
            }

        });

        return new SourceFileCollector(dotFiles);
    }

    @Override
    public final boolean isPackageRequired() {
        return false;
    }

    @Override
    public final boolean isPythonSource(File file) {
        // True only for an existing directory or an existing file ending in .py; any exception
        // during the checks yields false.
        boolean isPython = false;
        try {
            if (file.exists()) {
                isPython = file.isDirectory() || file.getName().endsWith(".py");
            }
        } catch (Exception e) {
        }
        return isPython;
    }

    @Override
    public final AnalysisVulnerabilityElements filterVulnerabilities(Collection<DependencyInfo> revRoots, AnalysisVulnerabilityElements elements, Set<String> javaNodes, Set<String> includedNodes) {
        return filterElements(elements, includedNodes, revRoots);
    }

    @Override
    public final AnalysisVulnerabilityElements filterVulnerabilitiesByElements(Collection<DependencyInfo> deps, AnalysisVulnerabilityElements elements, Collection<String> vulnerableModules) {
        return filterElements(elements, vulnerableModules, deps);
    }

    private AnalysisVulnerabilityElements filterElements(AnalysisVulnerabilityElements elements, Collection<String> referencedModules,
                                                         Collection<DependencyInfo> deps) {
        // Only libraries whose sha1 belongs to one of the given dependencies are kept.
        Map<String, List<DependencyInfo>> hashToDep = fileOrganizer.indexBySha1(deps);

        // Each surviving library is a filtered copy filed under the same key as in the input. A
        // key gets a set only when at least one library under it keeps an element, so libraries
        // left empty disappear.
        AnalysisVulnerabilityElements filteredName = new AnalysisVulnerabilityElements();
        for (String s : elements.getSha1ToElements().keySet()) {
            for (AnalysisLibVulnerability lib : elements.getSha1ToElements().get(s)) {
                if (hashToDep.containsKey(lib.getSha1())) {
                    final AnalysisLibVulnerability fe = filterVulnerability(lib, referencedModules);
                    if (fe.getElementsCopy().size() > 0) {
                        if (!filteredName.getSha1ToElements().containsKey(s)) {
                            filteredName.getSha1ToElements().put(s, new HashSet<AnalysisLibVulnerability>());
                        }
                        filteredName.getSha1ToElements().get(s).add(fe);
                    }
                }
            }
        }

        return filteredName;
    }

    private static AnalysisLibVulnerability filterVulnerability(AnalysisLibVulnerability lib, Collection<String> includedNodes) {
        // The copy keeps sha1, artifact and version and re-sets the vulnerability through the
        // allow-list check, but starts with no elements.
        final AnalysisLibVulnerability fe = new AnalysisLibVulnerability(lib.getSha1(), lib.getArtifactId(), lib.getArtifactVersion());
        fe.setVulnerabilityAndCheckAllowList(lib.getVulnerability());

        for (VulnerableElement e : lib.getElementsCopy()) {
            String element = e.getElement();
            // An element such as "pkg.mod@@@/site/pkg/mod.py" is compared as "pkg.mod" against the
            // included nodes.
            if (element.contains("@@@")) {
                element = element.split("@@@")[0];
            }
            if (includedNodes.contains(element)) {
                fe.addElement(e);
            }
        }

        return fe;
    }

    @Override
    public final Collection<String> toLibraryKeys(VulnerableElement ve) {
        String element = ve.getElement();
        if (element.contains(getElementSeparator())) {
            // Cuts at the first separator, so each element yields exactly one key.
            element = element.substring(0, element.indexOf(getElementSeparator()));
        }
        return Collections.singleton(element);
    }

    @Override
    public final GraphPathFinder<String> createFileMatcher() {
        GraphPathFinder<String> reachabilityIndex = new GraphPathFinder<>(traceIndex::get);
        // A node matches when the queried string ends with the pattern, so a short module label
        // can match a full file path.
        reachabilityIndex.nodeMatcher = (pattern, query) -> query.endsWith(pattern);
        return reachabilityIndex;
    }

    private void findElementInSources(AnalysisLibVulnerability lib, String sha1, Set<Path> sourceFiles, VulnerableElement de) {
        boolean isElementFound = false;
        final String elementValue = de.getElement();
        // Each source file is tried and a location is recorded for each, null when that file holds
        // no match. The element counts as found if any one file resolves it.
        for (Path f : sourceFiles) {
            final MatchCriteria match = locateElement(f, elementValue);
            String moduleLocation = null;
            if (match.hasFilePath) {
                // location format: <file>@@@[&&&<member>]%%%<module path>
                moduleLocation = match.filePath + "@@@";

                if (match.hasMemberName) {
                    moduleLocation += "&&&" + match.memberName;
                }
                moduleLocation += "%%%" + match.tag;
                // The substring before "@@@" is the resolved file path itself, which is queued in
                // pendingFiles.
                final File modulePath = new File(moduleLocation.substring(0, moduleLocation.indexOf("@@@")));
                pendingFiles.add(modulePath);
            }

            DependencyInfoUtils.recordLocation(lib, elementValue, moduleLocation);

            // A match needs a file and, when a member was asked for, a resolved member;
            // hasMemberName is true only when a member was named and every segment of it resolved.
            if (match.hasFilePath && (StringUtils.isBlank(match.memberName) || match.hasMemberName)) {
                isElementFound = true;
            }
        }

        // On failure the library is marked FAILURE. The element is looked up again in the first
        // source file only to log the details and to pick up a parse error for the message.
        if (!isElementFound) {
            final String libName = lib.getVulnerability();
            VulnerabilityStatusTracker.setStatus(sha1, VulnerabilityAnalysisResult.Status.FAILURE, libName, getGlobalResult());
            final MatchCriteria elementMatch = locateElement(sourceFiles.iterator().next(), elementValue);
            recordElementMatch(lib, de, elementMatch);

            final String errorString;
            final String filePaths = sourceFiles.stream().map(Path::toString)
                                                .collect(Collectors.joining("; "));
            final String vulnerableElement = de.getElement();
            if (elementMatch.comment == null) {
                errorString = String.format("Couldn't find element %s of %s in its library source files [sha1: %s, library source files: %s]",
                        vulnerableElement, libName, sha1, filePaths);
            } else {
                errorString = String.format("Couldn't find element %s of %s in its library source files [sha1: %s, library source files: %s] due to error in %s", vulnerableElement, libName, sha1, filePaths, elementMatch.comment);
            }
            logger.log(errorString);
        }
    }

    private Path resolveRealPath(Path path) {
        try {
            // toRealPath follows symbolic links and needs the file to exist; on an IOException the
            // unresolved path is logged and returned.
            return path.toRealPath();
        } catch (IOException e) {
            logger.error("Failed to resolve the real path of " + path, e);
            return path;
        }
    }

    private MatchCriteria locateElement(Path currentPath, String elementName) {
        // Up to three attempts. First the full name. Then, if the first segment is src or lib, the
        // name without it. Last, the name without a first segment that ends the current path.
        // Example: path "/site/requests" and "requests.api:get" retry as "api:get", finding
        // "/site/requests/api.py" with tag "requests/api".
        MatchCriteria matchCriteria = resolveModule(elementName, currentPath);
        if (!matchCriteria.hasFilePath && StringUtils.isNotBlank(elementName)) {
            final String[] split = elementName.split("\\.", 2);
            String modName = split[0];
            if (sourceDirNames.contains(modName.toLowerCase())) {
                elementName = split[1];
                matchCriteria = resolveModule(elementName, currentPath);
            }

            if (!matchCriteria.hasFilePath) {
                String result = stripPackagePrefix(elementName, currentPath);
                if (!Strings.isNullOrEmpty(result)) {
                    matchCriteria = resolveModule(result, currentPath);
                    // The tag keeps the module path of the name before its package prefix was
                    // stripped, so the location still names the full module.
                    matchCriteria.tag = toModulePath(elementName);
                }
            }
        }
        return matchCriteria;
    }

    /**
     * Returns an empty string when the name has no dot or the path string does not end with the
     * first segment; the test is a plain string suffix, not a path-segment match.
     */
    private static String stripPackagePrefix(String dottedName, Path path) {
        String pkg = "";
        final String[] split = dottedName.split("\\.", 2);
        if (split.length == 2) {
            String packageName = split[0];
            if (path.toString().endsWith(packageName)) {
                pkg = split[1];
            }
        }
        return pkg;
    }

    @Override
    public final Set<String> getPythonFileNames(AnalysisLibVulnerability lib) {
        Set<String> fileNames = new HashSet<>();
        for (VulnerableElement e : lib.getElementsCopy()) {
            // Names differing only in member or tag collapse into one .py entry in the set.
            final String elementPath = getElementPath(e);
            fileNames.add(elementPath + ".py");
        }
        return fileNames;
    }

    /**
     * Example: "/s/pkg/mod.py@@@&&&f%%%pkg/mod/f" gives origPath "/s/pkg/mod.py" and path
     * "pkg/mod/f". That does not match, but its parent "pkg/mod" does, giving "pkg/mod". Without
     * "@@@" the tag is returned unchanged.
     */
    private static String getElementPath(VulnerableElement e) {
        final String element = e.getElement();
        String origPath = null;
        String path = element;
        if (element.contains("@@@")) {
            origPath = element.substring(0, element.lastIndexOf("@@@"));
        }
        if (element.contains("%%%")) {
            final String[] split = element.split("%%%");
            if (split.length > 0) {
                path = split[split.length - 1];
            }
        }
        if (StringUtils.isNotBlank(origPath)) {
            // Walks up one directory at a time and stops once getParent runs out and returns null.
            while (StringUtils.isNotBlank(path) && !(origPath.endsWith(path + ".py"))) {
                path = new File(path).getParent();
            }
        }
        return path;
    }

    /**
     * Example with "/" as separator: for "a.b.C.m" the candidates are "a/b/C/m", then "a/b/C",
     * then "a/b". The suffix grows to "###m###C" and, when "a/b.py" parses, becomes member
     * "m###C". Reversed, C is looked up in the module and then m in C.
     */
    private MatchCriteria resolveModule(String elementName, Path currentPath) {
        MatchCriteria r = new MatchCriteria();
        StringBuilder suffix = createSuffixBuilder(elementName);
        String tempPath = toModulePath(elementName);

        Optional<ARFile> parseResult = Optional.empty();

        r.filePath = tempPath;
        while (!parseResult.isPresent()) {
            // For a file path every candidate resolves to that same file, so only the suffix
            // changes as the loop walks up.
            Path filePath = resolveModuleFile(currentPath, r.filePath);
            if (Files.exists(filePath)) {
                r.filePath = filePath.toString();
                parseResult = parseModule(r);
            }

            // A file that exists but fails to parse counts as not found, and the walk continues
            // upward.
            if (parseResult.isPresent()) {
                r.hasFilePath = true;
                r.tag = tempPath;
            } else {
                // Stops once no separator is left, which also keeps getParentPath from ever seeing
                // an index of -1.
                if (isTopLevel(tempPath)) {
                    break;
                }
                suffix.append(SUFFIX_DELIMITER).append(getLastSegment(tempPath));
                tempPath = getParentPath(tempPath);
                r.filePath = tempPath;
            }
        }

        // A member name is set whenever any segment was moved into the suffix, even when no module
        // was parsed.
        if (suffix.toString().contains(SUFFIX_DELIMITER)) {
            r.memberName = buildClassPath(suffix);
        }

        parseResult.ifPresent(module -> {
            boolean memFound = r.memberName != null;
            if (memFound) {
                final String[] path = r.memberName.split(SUFFIX_DELIMITER);
                ArrayUtils.reverse(path);
                ARType type = module;
                for (String segment : path) {
                    // Each segment must be reachable from the type before it; one missing segment
                    // marks the member as not found.
                    type = type.getAccessibleType(segment);
                    if (type == null) {
                        memFound = false;
                        break;
                    }
                }
            }
            r.hasMemberName = memFound;
        });
        return r;
    }

    private static StringBuilder createSuffixBuilder(String elementName) {
        StringBuilder suffix = new StringBuilder();
        final String separator = ":";
        // Only the part after the first colon is used: "mod:Cls" starts the suffix as "###Cls",
        // and a name without a colon starts it empty.
        if (elementName.contains(separator)) {
            final String[] sp = elementName.split(separator);
            if (sp.length > 1) {
                suffix = new StringBuilder(SUFFIX_DELIMITER + sp[1]);
            }
        }
        return suffix;
    }

    private static String buildClassPath(StringBuilder suffix) {
        // Removes only the leading delimiter, leaving the inner ones for resolveModule to split
        // on.
        return suffix.toString().replaceFirst(SUFFIX_DELIMITER, "");
    }

    private static String getParentPath(String tempPath) {
        return tempPath.substring(0, tempPath.lastIndexOf(File.separator));
    }

    private static String getLastSegment(String tempPath) {
        return tempPath.substring(tempPath.lastIndexOf(File.separator) + 1);
    }

    private static boolean isTopLevel(String tempPath) {
        if (!tempPath.contains(File.separator))
            return true;
        return false;
    }

    private Optional<ARFile> parseModule(MatchCriteria r) {
        try {
            // A fresh Python parser is taken for each parse. The imports file and parser root it
            // uses are set in scanApplication, so this must run after it.
            return Optional.of(SourceParser.forLanguage(AnalysisContext2.Python).parseFile(r.filePath, importsJsonPath, pythonRoot.toFile()));
        } catch (WrappedAnalysisException e) {
            // A syntax error is marked suppressed; any other failure is marked reviewed. Both keep
            // the cause text as the comment that findElementInSources adds to its error message.
            r.comment = e.getCause().toString();
            r.suppressed = true;
            logger.error(MessageCode.EUA275, "", String.format("Syntax error in file %s", e.getMessage()));
        } catch (Exception ex) {
            r.reviewed = true;
            r.comment = ex.getCause().toString();
            logger.error("File parse failed. Cause:\n" + ex.getCause().toString());
        }
        return Optional.empty();
    }

    private static String toModulePath(String elementName) {
        String sep = ":";
        if (elementName.contains(sep)) {
            // "a.b:C" becomes "a/b" on a "/" system: the member after the colon is dropped and
            // dots become separators.
            elementName = elementName.split(sep)[0];
        }
        return elementName.replace(".", File.separator);
    }

    private static Path resolveModuleFile(Path currentPath, String tempPath) {
        // A source entry that is a file is returned as is, whatever module path is asked for.
        if (currentPath.toFile().isFile())
            return currentPath;
        return Paths.get(currentPath.toString(), tempPath + ".py");
    }

    /**
     * The entries are the application files of the module graph (the labels without a package)
     * whose imports reach a vulnerable file; the graph's edges, by label, are the trace index that
     * createFileMatcher walks.
     */
    @Override
    protected EntryProvider analyzeTraces(Map<String, Set<String>> dependencyGraph, Map<String, Integer> sha1SystemPaths) {
        // Labels whose vertex text contains "(" are extension nodes; all others are application
        // nodes. A label met in several graphs keeps the type from the last one seen.
        Map<String, InvocationType> types = new HashMap<>();
        dotGraphCache.graphsByPath.values().forEach(graph -> graph.vertexSet().forEach(vertex -> {
            String label = DotGraphCache.signatureName(vertex.getValue());
            types.put(label, vertex.getValue().contains("(") ? InvocationType.EXTENSION : InvocationType.APPLICATION);
            // Edges from all cached graphs are merged into the caller's map under the source
            // label, so the map gains edges across every graph.
            graph.outgoingEdgesOf(vertex).forEach(edge -> dependencyGraph.computeIfAbsent(label, k -> new HashSet<>())
                    .add(DotGraphCache.signatureName(graph.getEdgeTarget(edge).getValue())));
        }));
        return new EntryProvider() {
            @Override
            public Map<String, InvocationType> getInvocationTypes() {
                return types;
            }

            @Override
            public Map<String, Set<String>> getEntries() {
                return Collections.emptyMap();
            }

            @Override
            public Set<String> getVulnerableEntries(String appName, Set<String> vulnerableFiles, String dotDir, DotGraphCache cache, DependencyGraph fileOrganizer) {
                GraphPathFinder<String> pathFinder = createFileMatcher();
                // Only application labels qualify, and each must have a path in the trace index to
                // at least one vulnerable file under the suffix matching of createFileMatcher.
                return types.keySet().stream().filter(label -> types.get(label) == InvocationType.APPLICATION)
                        .filter(label -> vulnerableFiles.stream().anyMatch(file -> pathFinder.findPath(label, file) != null))
                        .collect(Collectors.toSet());
            }
        };
    }

    @Override
    public final Pair2<GlobalAnalysisResult, Boolean> analyzeEntryClass(AnalysisLibVulnerability lib, int oldChecksum, float r, RoughEntry ge) {
        // Re-initialized on every call, so the refinement always sees the current parser, import
        // data and package locations.
        prepareAnalysis();
        // the precise analysis follows the files the entry's imports reach
        Set<String> files = new HashSet<>();
        // The closure includes the entry itself plus every label reachable from it in the trace
        // index.
        collectReachable(ge.getName(), traceIndex, files, false, null);
        return refinement.analyze(lib, oldChecksum, r, new RoughEntry(ge.getName(), files));
    }

    @Override
    public final void findTransitiveModules(List<String> rootSpecs, Map<String, Set<String>> projectGraph, Set<String> vs, Set<Set<String>> parent, Set<String> allRoots) {
        // Nodes reachable forward from the last root spec.
        Set<String> set1 = new HashSet<>();
        String origin = rootSpecs.get(rootSpecs.size() - 1);
        collectReachable(origin, projectGraph, set1, false, null);

        // A fresh stub node gets an edge from every node in vs, so one backward walk from it finds
        // everything that reaches any of them. These edges stay in the caller's projectGraph
        // afterwards.
        String s = "STUB_" + new Random().nextInt(Integer.MAX_VALUE);
        vs.forEach(v -> {
            projectGraph.putIfAbsent(v, new HashSet<>());
            projectGraph.get(v).add(s);
        });
        final Map<String, Set<String>> transposed = invertGraph(projectGraph);
        Set<String> set2 = new HashSet<>();
        // The backward walk enters only nodes from the forward set. Example: A→B→V and A→C with
        // vs={V} give forward {A,B,C,V} and backward {stub,V,B,A}, so {A,B,V} is added.
        collectReachable(s, transposed, set2, true, set1);
        parent.add(new HashSet<>(Sets.intersection(set1, set2)));
    }

    private static Map<String, Set<String>> invertGraph(Map<String, Set<String>> projectGraph) {
        // Reverses every edge; a node with no incoming edges does not appear as a key.
        Map<String, Set<String>> copy = new HashMap<>();
        for (String key : projectGraph.keySet()) {
            for (String value : projectGraph.get(key)) {
                copy.putIfAbsent(value, new HashSet<>());
                copy.get(value).add(key);
            }
        }
        return copy;
    }

    private void collectReachable(String start, Map<String, Set<String>> projectGraph, Set<String> visited, boolean useRestriction, Set<String> additionalVisited) {
        // Depth-first and recursive, sharing one visited set. The start node is always added, and
        // with the restriction on only successors already in additionalVisited are entered.
        visited.add(start);
        for (String next : projectGraph.getOrDefault(start, Collections.emptySet())) {
            if (!visited.contains(next) && (!useRestriction || additionalVisited.contains(next))) {
                collectReachable(next, projectGraph, visited, useRestriction, additionalVisited);
            }
        }
    }

    /**
     * Each vulnerable library of the result with its dependency.
     */
    private Map<AnalysisLibVulnerability, DependencyInfo> dependencyInfosOf(AnalysisResult result) {
        // Only the first dependency of each sha1 is used, and libraries whose sha1 has no
        // dependency are left out.
        Map<String, List<DependencyInfo>> bySha1 = fileOrganizer.indexBySha1(result.dependencies);
        Map<AnalysisLibVulnerability, DependencyInfo> libraries = new HashMap<>();
        result.vulnerabilities.getSha1ToElements().values().forEach(libs -> libs.forEach(lib -> {
            List<DependencyInfo> deps = bySha1.get(lib.getSha1());
            if (deps != null && !deps.isEmpty()) {
                libraries.put(lib, deps.get(0));
            }
        }));
        return libraries;
    }

    /**
     * Readies the precise analysis: it parses with the parser of this analyzer, resolves imports
     * with the module map of the rough analysis, and names package files by their path in the
     * package's directory.
     */
    private void prepareAnalysis() {
        // The function names a file by its path below the parent of the first package location
        // that contains it. Example: location "/site/requests" turns "/site/requests/api.py" into
        // "requests/api.py". Any other path stays unchanged.
        refinement.initialize(progressLogger, applicationPath, sourceParser, importsJsonPath, pythonRoot, path -> {
            for (String location : packageLocations.values()) {
                File parent = new File(location).getParentFile();
                if (parent != null && path.startsWith(parent.getPath() + File.separator)) {
                    return path.substring(parent.getPath().length() + 1);
                }
            }
            return path;
        }, callGraphSettings);
    }

    private void recordElementMatch(AnalysisLibVulnerability lib, VulnerableElement element, MatchCriteria match) {
        // Logs at debug level the file and member found, or "not found" for either.
        logger.debug(String.format("Element %s of %s: file %s, member %s", element.getElement(), lib.getVulnerability(),
                match.hasFilePath ? match.filePath : "not found", match.hasMemberName ? match.memberName : "not found"));
    }
}
