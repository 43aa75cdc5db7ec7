/*
 * Resolves the Python dependencies of a Poetry project from its pyproject.toml. After confirming
 * the manifest is Poetry-managed, it can run poetry install, then reads poetry.lock into a map
 * keyed by package name that also records each package's source feed. It runs pip freeze inside
 * the Poetry environment, downloads the frozen requirements with one pip download per feed so
 * pipResolver can build details from the files, and parses `poetry show --tree` into parent/child
 * DependencyInfo entries, falling back to lock-file data where no download matched.
 * collectDependenciesOfResolver must run first because it sets bomFile and isDevGroupExist, which
 * the later steps read.
 */
package org.lorlerix.agent.dependency.resolver.python;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Stack;
import java.util.stream.Collectors;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.lorlerix.agent.api.model.DependencyInfo;
import org.lorlerix.agent.api.model.DependencyType;
import org.lorlerix.agent.dependency.resolver.python.model.PackageLockInfo;
import org.lorlerix.agent.dependency.resolver.python.model.poetry.PPTTool;
import org.lorlerix.agent.dependency.resolver.python.model.poetry.PyProjectToml;
import org.lorlerix.agent.utils.DependencyInfoUtils;
import org.lorlerix.config.interfaces.EnableDependencyResolver;
import org.lorlerix.config.interfaces.EnableRecommendation;
import org.lorlerix.termination.FailErrorLevelHandler;
import org.lorlerix.utils.WssStringUtils;
import org.lorlerix.utils.command.Command;
import org.lorlerix.utils.files.FilesUtils;
import org.lorlerix.utils.files.TempFolders;
import org.lorlerix.utils.files.UniqueNamesGenerator;
import org.lorlerix.utils.logger.LoggerFactory;
import org.lorlerix.utils.metrics.Metrics;
import org.lorlerix.utils.metrics.enums.Metric;
import org.lorlerix.utils.scaResults.dto.CmdRes;
import org.lorlerix.utils.scaResults.enums.LevelEnum;
import org.lorlerix.utils.scaResults.enums.ResTypeEnum;

/**
 * recommendationHandler sets python.resolveDependencies, the flag listed in enableFlags here, when
 * it finds a pyproject.toml outside excluded folders.
 */
@EnableRecommendation(prefix = "python")
@EnableDependencyResolver(enableFlags = {"python.resolveDependencies"}, disableFlags = {"quickMode"})
public class PoetryDependencyResolver extends AbstractPythonDependencyResolver{

    private static final String BUILD_BACKEND = "build-backend";
    private static final String LOCK_FILE_NAME = "poetry.lock";
    private static final String POETRY = "poetry";
    private static final String SHOW = "show";
    private static final String TREE = "--tree";
    private static final String INSTALL = "install";
    // Header lines of poetry.lock that parseLockFile compares after trimming; [[package]] and
    // [package.source] must match exactly, while [package.dependencies] and [metadata] are prefix
    // matches that close the current block.
    private static final String PACKAGE = "[[package]]";
    private static final String PACKAGE_DEP = "[package.dependencies]";
    private static final String PACKAGE_SOURCE = "[package.source]";
    private static final String METADATA = "[metadata]";
    private static final String URL = "url";
    private static final String NAME = "name";
    private static final String VERSION = "version";
    private static final String OPTIONAL = "optional";
    private static final int INDEX_ZERO = 0;
    // Column step between tree levels in `poetry show --tree` output; parseTree uses it to decide
    // how many parents to pop when a line moves back up the tree.
    private static final int INDENTATION_SIZE = 4;
    // Name of the temporary requirements file written into the manifest folder; %s gets a
    // 6-character unique string so downloads for several feeds in one run don't collide.
    private static final String REQ_TXT_TEMPLATE = ".ws-temp-%s-requirements.txt";
    // Passed to poetry install so that only the dependencies are installed, not the project
    // itself.
    private static final String NO_ROOT = "--no-root";

    // Turns the archives that pip download places into tempDirPackages into DependencyInfo
    // entries.
    private PipDependencyResolver pipResolver;
    private boolean runPreStep;
    // When false and the manifest has a dev group, both poetry install and poetry show --tree get
    // --without dev.
    private boolean poetryIncludeDevDependencies;
    // Manifest currently being resolved; set in collectDependenciesOfResolver and read by the
    // lock, install and tree steps for paths and result messages.
    private String bomFile = "";
    private final Logger logger = LoggerFactory.getLogger(PoetryDependencyResolver.class);
    // Recomputed per manifest by hasDevDependenciesSection and read by runPoetryInstall and
    // parseDependenciesTree.
    private boolean isDevGroupExist;

    // Each flag is unboxed from configMap, so the map must hold a Boolean under all four keys read
    // here; a missing key fails with a NullPointerException. The pip resolver is built from the
    // same configMap.
    public PoetryDependencyResolver(Map<String, Object> configMap) {
        super(configMap);

        this.runPreStep = (boolean) configMap.get("python.runPoetryPreStep");
        this.poetryIncludeDevDependencies  = (boolean) configMap.get("python.includePoetryDevDependencies");
        this.failErrorLevelHandler = FailErrorLevelHandler.getInstance();
        this.resolveHierarchyTree = (boolean) configMap.get("python.resolveHierarchyTree");
        this.pipResolver = new PipDependencyResolver(configMap);
        this.resolvePoetryEditablePackages = (boolean) configMap.get("python.resolvePoetryEditablePackages");
    }

    // Fields declared in this class keep their defaults: pipResolver is null, the three booleans
    // are false and bomFile is empty.
    public PoetryDependencyResolver() {
    }

    // Entry point for each manifest. A parse failure (null) or a pyproject.toml that isn't
    // Poetry-managed gives an empty list without marking a failure. Otherwise the dev-group flag
    // and bomFile are stored before any command runs, because the lock, install and tree steps
    // read them. A null result from the Poetry steps means resolution failed, so the manifest is
    // recorded as failed, and null is still returned.
    @Override
    public Collection<DependencyInfo> collectDependenciesOfResolver(String bomFile) {
        PyProjectToml ppt = FilesUtils.mapTomlToClass(new File(bomFile), PyProjectToml.class);
        if (ppt == null) {
            logger.debug("Skipping {} - failed to parse", bomFile);
            return Collections.emptyList();
        }
        if (!isPoetryPyProjectToml(ppt)) {
            logger.debug("Skipping {} - not poetry related", bomFile);
            return Collections.emptyList();
        }
        this.isDevGroupExist = hasDevDependenciesSection(ppt);

        this.bomFile = bomFile;
        Collection<DependencyInfo> dependencies = collectDependenciesOfPoetry();
        if (dependencies == null) {
            addManifestFailure(bomFile);
        }
        return dependencies;
    }

    private Collection<DependencyInfo> collectDependenciesOfPoetry() {
        List<DependencyInfo> hierarchyMap = null;
        try {
            // Commands run in the manifest's folder, and poetry.lock is expected beside the
            // manifest. A bomFile without a parent directory makes getParent return null; the
            // resulting exception lands in the catch below and null is returned.
            String bomFileFolder = Paths.get(bomFile).getParent().toString();
            String lockFilePath = Paths.get(bomFileFolder, LOCK_FILE_NAME).toString();

            // The install runs before pip freeze, which reads the Poetry environment, so freeze
            // sees the installed packages.
            if (runPreStep) {
                runPreStep(bomFileFolder);
            }

            Map<String, PackageLockInfo> packageLockInfoMap = handleParseLockFile(lockFilePath);
            // null means poetry.lock couldn't be read and propagates as a failure; an empty map
            // means the lock file listed no packages, which is not a failure.
            if (packageLockInfoMap == null){
                return null;
            }
            if (packageLockInfoMap.isEmpty()) {
                logger.debug("PoetryDependencyResolver - collectDependenciesOfResolver - poetry.lock file is empty");
                return Collections.emptyList();
            }
            Metrics.getInstance().putWithPrefix(getDependencyTypeName(), Metric.WITH_LOCK, true);
            // Order matters: the feed map is built from the lock data, the download map needs the
            // feed map to choose an index per package, and the tree parser needs both to attach
            // details to each package name.
            Map<String, List<String>> feedToLibrariesMap = createFeedToLibrariesMap(packageLockInfoMap);
            Map<String, DependencyInfo> nameToDepInfo = nameToDepInfo(bomFileFolder, feedToLibrariesMap);
            hierarchyMap = parseDependenciesTree(bomFileFolder, packageLockInfoMap, nameToDepInfo);
        } catch (Exception e) {
            logger.warn("Error: class- {}, message- {}", e.getClass(), e.getMessage());
            this.scaRes.addProjRes(this.bomFile, POETRY, LevelEnum.ERROR, ResTypeEnum.EXCEPTION,
                    "Error occurred while resolving the *" + bomFile + "* file. Error:" + "<br>" + e.getMessage());
        }
        return hierarchyMap;
    }


    // True only when tool.poetry.group.dev is a table holding a dependencies key, as a
    // [tool.poetry.group.dev.dependencies] section produces. A missing tool or poetry table, no
    // group table, or a dev entry that isn't a map all give false.
    public boolean hasDevDependenciesSection(PyProjectToml ppt) {
        PPTTool tool = ppt.getTool();
        if (tool != null && tool.getPoetry() != null) {
            Map<String, Object> groupMap = tool.getPoetry().getGroup();
            if (groupMap == null) {
                return false;
            }
            Object devObj = groupMap.get("dev");
            if (!(devObj instanceof Map)) {
                return false;
            }
            final Map<String, Object> devMap = (Map<String, Object>) devObj;
            return devMap.containsKey("dependencies");
        }
        return false;
    }

    // Builds a map from normalized package name to the DependencyInfo computed from a pip
    // download. The pip freeze lines are split by the feed that poetry.lock gives for each
    // package, and each feed's lines are downloaded with that feed as the index. An entry from a
    // later feed replaces an earlier one with the same key.
    private Map<String, DependencyInfo> nameToDepInfo(String bomFileFolder, Map<String, List<String>> feedToLibrariesMap) {
        logger.debug("PoetryDependencyResolver - nameToDepInfo - START");

        final Map<String, DependencyInfo> result = new HashMap<>();
        List<String> lines = runPoetryPipFreeze(bomFileFolder);

        Map<String, List<String>> feedToRequirements = createFeedSpecificRequirements(lines, feedToLibrariesMap);

        if (feedToRequirements.isEmpty() && !lines.isEmpty()) {
            feedToRequirements.put("", lines);
        }

        // Only selects the log message; every feed is downloaded the same way below.
        boolean isMultiFeed = feedToRequirements.size() > 1 ||
                (feedToRequirements.size() == 1 && !feedToRequirements.containsKey(""));

        if (isMultiFeed) {
            logger.debug("Using feed-specific downloads for {} feeds", feedToRequirements.size());
        } else {
            logger.debug("Using single pip download - no custom feeds or only default feed");
        }
        // Feeds are processed in HashMap order, with one pip download per feed that has lines.
        for (Map.Entry<String, List<String>> entry : feedToRequirements.entrySet()) {
            String feedUrl = entry.getKey();
            List<String> feedLines = entry.getValue();

            if (!feedLines.isEmpty()) {
                Collection<DependencyInfo> feedDepInfos = pipDownloadDeps(bomFileFolder, feedLines, feedUrl);

                processDependencyInfos(feedDepInfos, result);
            }
        }
        logger.debug("PoetryDependencyResolver - nameToDepInfo - END with {} dependencies", result.size());
        return result;
    }

    // Lowercases the key and turns hyphens into the replacement, leaving dots and underscores as
    // they are: 'Zope-Interface' gives 'zope_interface' with '_' or 'zope.interface' with '.'. A
    // null or empty key gives null.
    private String normalizeDepKey(String depKey, String replacement) {
        return depKey != null && !depKey.isEmpty() ? depKey.replace("-", replacement).toLowerCase() : null;
    }
    // Groups lock-file package names by source feed URL. Packages without a [package.source] url
    // go under the empty-string key, and names are normalized with '_' so they can be compared
    // with the names from pip freeze.
    private Map<String, List<String>> createFeedToLibrariesMap(Map<String, PackageLockInfo> packageLockInfoMap) {
        logger.debug("PoetryDependencyResolver - createFeedToLibrariesMap - START");
        Map<String, List<String>> feedToLibraries = new HashMap<>();

        for (PackageLockInfo packageInfo : packageLockInfoMap.values()) {
            String feedUrl = StringUtils.isNotBlank(packageInfo.getSourceUrl()) ? packageInfo.getSourceUrl() : "";

            feedToLibraries.computeIfAbsent(feedUrl, k -> new ArrayList<>())
                    .add(normalizeDepKey(packageInfo.getName(), "_"));
        }

        for (Map.Entry<String, List<String>> entry : feedToLibraries.entrySet()) {
            String feed = entry.getKey().isEmpty() ? "default PyPI" : entry.getKey();
            logger.debug("Feed '{}' has {} libraries: {}", feed, entry.getValue().size(), entry.getValue());
        }

        logger.debug("PoetryDependencyResolver - createFeedToLibrariesMap - END - {} feeds total", feedToLibraries.size());
        return feedToLibraries;
    }

    // Takes the text before the first '==' of a pip freeze line, so 'Flask-Login==0.6.3' gives
    // 'Flask-Login'. A line without '==', or one that starts with it, is returned whole after
    // trimming, and a blank line gives an empty string.
    private String extractLibraryName(String requirementLine) {
        if (StringUtils.isBlank(requirementLine)) {
            return "";
        }
        final int equalsIndex = requirementLine.indexOf("==");
        return equalsIndex > 0 ? requirementLine.substring(0, equalsIndex).trim() :
                requirementLine.trim();
    }

    // Keys each DependencyInfo by its groupId normalized with '_'. A null or empty groupId is
    // skipped, a later entry with the same key replaces the earlier one, and a failure on one
    // entry is logged while the rest continue.
    private void processDependencyInfos(Collection<DependencyInfo> depInfos, Map<String, DependencyInfo> result) {
        for (DependencyInfo depInfo : depInfos) {
            try {
                String depKey = normalizeDepKey(depInfo.getGroupId(), "_");
                if (depKey != null) {
                    result.put(depKey, depInfo);
                }
            } catch (Exception e) {
                logger.debug("nameToDepInfo - Error: {}", e.getMessage());
            }
        }
    }

    private Map<String, List<String>> createFeedSpecificRequirements(List<String> allLines, Map<String, List<String>> feedToLibrariesMap) {
        logger.debug("PoetryDependencyResolver - createFeedSpecificRequirements - START with {} lines", allLines.size());

        Map<String, List<String>> feedToRequirements = new HashMap<>();

        for (String line : allLines) {
            String libName = extractLibraryName(line);
            String normalizedLibName = normalizeDepKey(libName, "_");
            // The empty key means no custom feed; runPoetryPipDownload then uses python.indexUrl
            // or pip's default.
            String targetFeed = "";
            for (Map.Entry<String, List<String>> entry : feedToLibrariesMap.entrySet()) {
                List<String> feedLibraries = entry.getValue();
                // A name is checked both as written and normalized against the lock file's
                // normalized names. The first matching feed wins; no match means the default feed.
                if (feedLibraries.contains(libName) || feedLibraries.contains(normalizedLibName)) {
                    targetFeed = entry.getKey();
                    break;
                }
            }

            feedToRequirements.computeIfAbsent(targetFeed, k -> new ArrayList<>()).add(line);
        }

        for (Map.Entry<String, List<String>> entry : feedToRequirements.entrySet()) {
            String feed = entry.getKey().isEmpty() ? "default PyPI" : entry.getKey();
            List<String> libNames = entry.getValue().stream()
                    .map(this::extractLibraryName)
                    .collect(Collectors.toList());
            logger.debug("Feed '{}' requirements ({} libraries): {}", feed, entry.getValue().size(), libNames);
        }

        logger.debug("PoetryDependencyResolver - createFeedSpecificRequirements - END - {} feeds with requirements", feedToRequirements.size());
        return feedToRequirements;
    }

    // The file is created in the manifest folder with a unique name and is deleted only when the
    // JVM exits, so it stays on disk for the rest of the run.
    private File createTempFile(String bomFileFolder) {
        String name = String.format(REQ_TXT_TEMPLATE, UniqueNamesGenerator.createUniqueString(6));
        File f = new File(bomFileFolder, name);
        f.deleteOnExit();
        return f;
    }

    // Writes the feed's requirement lines to a temp requirements file, downloads them with pip
    // inside the Poetry environment, and lets pipResolver build DependencyInfo from the download
    // folder. Empty download output or any exception yields an empty collection, so those packages
    // later fall back to lock-file data in getDependencyInfo.
    private Collection<DependencyInfo> pipDownloadDeps(String bomFileFolder, List<String> lines, String feedUrl) {
        String feedDisplay = feedUrl.isEmpty() ? "default PyPI" : feedUrl;
        logger.debug("PoetryDependencyResolver - pipDownloadDeps - START - Downloading {} libraries from feed: '{}'", lines.size(), feedDisplay);

        Collection<DependencyInfo> deps = new LinkedList<>();
        try {
            File requirementsTxt = createTempFile(bomFileFolder);
            FileUtils.writeLines(requirementsTxt, lines);

            List<String> pipDownloadOut = runPoetryPipDownload(bomFileFolder, requirementsTxt.toString(), feedUrl);
            if (pipDownloadOut.isEmpty()) {
                logger.debug("PoetryDependencyResolver - pipDownloadDeps - pip download output is empty for feed: '{}'", feedDisplay);
                return deps;
            }
            // tempDirPackages is assigned by runPoetryPipDownload just above, so this call must
            // stay after it.
            deps = pipResolver.collectDependenciesFromFolder(new File(tempDirPackages), requirementsTxt.getAbsolutePath());
        } catch (Exception e) {
            logger.warn("failed to download poetry dependencies for sha1 calculation from feed: '{}'", feedDisplay);
            logger.debug("PoetryDependencyResolver - error - {}", e.getMessage());
        }

        logger.debug("PoetryDependencyResolver - pipDownloadDeps - END - Downloaded {} dependencies from feed: '{}'", deps.size(), feedDisplay);
        return deps;
    }

    public List<String> runPoetryPipDownload(String bomFileFolder, String requirementsTxt, String feedUrl) {
        String feedDisplay = feedUrl.isEmpty() ? "default PyPI" : feedUrl;
        logger.debug("Running pip download for feed: '{}' with requirements file: {}", feedDisplay, requirementsTxt);

        this.topLevelFolder = bomFileFolder;
        tempDirEditablePackages = FilesUtils.createTmpFolder(false, TempFolders.UNIQUE_PYTHON_TEMP_FOLDER);
        tempDirPackages = FilesUtils.createTmpFolder(false, TempFolders.UNIQUE_PYTHON_TEMP_FOLDER);

        // commandList is a shared field, so it is cleared to drop the arguments of the previous
        // feed.
        commandList.clear();
        commandList.addAll(Arrays.asList(POETRY, "run", "pip"));
        commandList.addAll(Arrays.asList("download", "-r", requirementsTxt, "-d", tempDirPackages, "--src", tempDirEditablePackages));

        // Index order: the package's lock-file feed first, then python.indexUrl, then pip's own
        // default when neither is set.
        if (StringUtils.isNotBlank(feedUrl)) {
            commandList.add("-i");
            commandList.add(feedUrl);
            logger.debug("Using custom index URL: {}", feedUrl);
        } else if (StringUtils.isNotBlank(pythonIndexUrl)) {
            commandList.add("-i");
            commandList.add(pythonIndexUrl);
            logger.debug("Using configured python.indexUrl: {}", pythonIndexUrl);
        } else {
            logger.debug("Using default PyPI index");
        }

        return processCommandWithLines(commandList, null);
    }

    // Runs pip freeze in the Poetry environment; its 'name==version' lines are the requirement
    // lines that are grouped and downloaded later. Editable installs are left out with
    // --exclude-editable unless resolvePoetryEditablePackages is set.
    private List<String> runPoetryPipFreeze(String bomFileFolder) {
        Command cmd = new Command(bomFileFolder, POETRY, "run", "pip", "freeze", resolvePoetryEditablePackages ? "" : "--exclude-editable");
        cmd.setAppendFailure(false);
        cmd.execute();
        return cmd.getOutputLines();
    }

    // Runs `poetry --version` in the working directory and returns whether the command succeeded;
    // rootDirectory is not used.
    @Override
    public boolean isPackageManagerInstalled(String rootDirectory) {
        return new Command(".", POETRY, "--version").execute();
    }

    /**
     * @deprecated Use {@link #collectDependenciesOfResolver(String)} instead.
     */
    @Deprecated
    public Collection<DependencyInfo> resolvePoetryDependencies(String projectFolder, String topLevelFolder,
                                                                Set<String> dependenciesFiles) {
        // Only the first element of dependenciesFiles, in the set's iteration order, is resolved;
        // projectFolder and topLevelFolder are ignored, and an empty set throws
        // ArrayIndexOutOfBoundsException.
        return collectDependenciesOfResolver((String) dependenciesFiles.toArray()[0]);
    }

    @Override
    public Set<String> getPackageManagers() {
        return new HashSet<>(Collections.singletonList(POETRY));
    }

    @Override
    public Collection<String> getManifestFiles() {
        return Collections.singletonList("pyproject.toml");
    }

    // Gives 'POETRY', which is also the metrics prefix in collectDependenciesOfPoetry.
    @Override
    public String getDependencyTypeName() {
        return POETRY.toUpperCase();
    }

    // Keeps only the inherited patterns that end in .toml and drops every other pattern from the
    // parent.
    @Override
    public String[] getBomPattern() {
        String[] bomPattern = super.getBomPattern();
        return Arrays.stream(bomPattern).filter(patterns -> patterns.endsWith(".toml")).toArray(String[]::new);
    }

    @Override
    public String[] getDefaultBomPattern() {
        return new String[]{"**/*pyproject.toml"};
    }

    // Stops at the first pyproject.toml that isn't in an excluded folder; putIfAbsent keeps any
    // python.resolveDependencies value that is already set.
    @Override
    public void recommendationHandler(Set<String> filesSet, Map<String, Object> params) {
        for (String file : filesSet) {
            if (!isExcludedTargetFolder(file) && file.endsWith("pyproject.toml")) {
                logger.info("{} file/folder detected", file);
                params.putIfAbsent("python.resolveDependencies", true);
                break;
            }
        }
    }

    @Override
    public Collection<String> getRecommendationIncludes() {
        List<String> includes = new LinkedList<>();
        includes.add("**/*pyproject.toml");
        return includes;
    }

    // Runs `poetry show --tree` and parses its output. A failed command goes to the
    // fail-error-level handler and returns null, empty output gives an empty list, and an
    // exception is recorded, marks the manifest failed and returns null.
    private List<DependencyInfo> parseDependenciesTree(String bomFileFolder, Map<String, PackageLockInfo> packageLockInfoMap, Map<String, DependencyInfo> nameToDepInfo) {
        List<DependencyInfo> hierarchyMap = null;
        try {
            Command cmd = new Command(bomFileFolder, POETRY, SHOW, TREE);
            if(!this.poetryIncludeDevDependencies && isDevGroupExist){
                cmd.addArgs("--without", "dev");

            }
            cmd.setCmdRes(new CmdRes(POETRY, this.bomFile, LevelEnum.ERROR));

            boolean success = cmd.execute();
            List<String> treeOutput = cmd.getOutputLines();
            if (!success) {
                this.failErrorLevelHandler.handleFailErrorLevel("Failed to execute " + POETRY + " " + SHOW + " " + TREE + " command", logger, "error", this.isImpactAnalysisEnabled);
                return hierarchyMap;
            }
            if (!treeOutput.isEmpty()) {
               hierarchyMap =  parseTree(treeOutput, packageLockInfoMap, nameToDepInfo);
               return hierarchyMap;
            }
            logger.debug("PoetryDependencyResolver - parseDependenciesTree - poetry show --tree output is empty");
            return Collections.emptyList();
        } catch (Exception e) {
            logger.warn("Couldn't parse line, error: {} - {}", e.getClass(), e.getMessage());
            scaRes.addProjRes(this.bomFile, POETRY, LevelEnum.ERROR, ResTypeEnum.EXCEPTION,
                    "Error occurred while running the *" + POETRY + " " + SHOW + " " + TREE + "* command on the *" + this.bomFile + "* file. Error:" + "<br>" + e.getMessage());

            addManifestFailure(bomFile);
            return hierarchyMap;
        }
    }

    // Turns tree output into DependencyInfo roots with nested children. Unindented lines are
    // roots, and each indented line is a child whose depth is the column of its branch marker; the
    // stack holds the current chain of parents. Names are looked up in the lock map as printed,
    // and unknown names are collected in missingDeps. The result is null only when nothing was
    // built and some line failed or was missing.
    private List<DependencyInfo> parseTree(List<String> treeOutput, Map<String, PackageLockInfo> packageLockInfoMap, Map<String, DependencyInfo> nameToDepInfo) {
        final List<DependencyInfo> hierarchyTree = new LinkedList<>();
        final Stack<DependencyInfo> parentDependencies = new Stack<>();
        final Set<PackageLockInfo> visited = new HashSet<>();
        boolean exception = false;
        final Set<String> missingDeps = new HashSet<>();
        int prevLineIndentation = INDEX_ZERO;
        for (String singleLine : treeOutput) {
            try {
                // A root line such as 'requests 2.31.0 Python HTTP for Humans.' resets the depth
                // to 0, and that package becomes the current parent.
                if (!isChildLine(singleLine)) {
                    prevLineIndentation = INDEX_ZERO;
                    String dependencyName = dependencyNameFrom(singleLine);
                    if (!packageLockInfoMap.containsKey(dependencyName)) {
                        logger.debug("PoetryDependencyResolver - line {}", singleLine);
                        logger.debug("PoetryDependencyResolver - dependency {} found in `poetry show --tree`, but not in `poetry run pip freeze`", dependencyName);
                        missingDeps.add(dependencyName);
                        continue;
                    }
                    PackageLockInfo packageLockInfo = packageLockInfoMap.get(dependencyName);

                    // Roots are always added, even if seen before; marking them visited stops
                    // later child lines for the same package from being added again.
                    visited.add(packageLockInfo);
                    DependencyInfo depInfo = getDependencyInfo(packageLockInfo, nameToDepInfo);
                    hierarchyTree.add(depInfo);
                    parentDependencies.push(depInfo);
                    continue;
                }
                // Only trailing whitespace is removed, since the leading characters carry the
                // depth.
                singleLine = rtrim(singleLine);
                // For '├── certifi >=2017.4.17' this is 2, and for '│   └── colorama *' it is 6.
                int indexOfLastDash = getIndexOfLastDash(singleLine);
                String dependencyName = dependencyNameFrom(singleLine);
                if (!packageLockInfoMap.containsKey(dependencyName)) {
                    missingDeps.add(dependencyName);
                    continue;
                }

                PackageLockInfo packageInfo = packageLockInfoMap.get(dependencyName);
                // A package that is already placed elsewhere in the tree is not added a second
                // time.
                if (visited.contains(packageInfo)) {
                    continue;
                }
                visited.add(packageInfo);
                DependencyInfo depInfo = getDependencyInfo(packageInfo, nameToDepInfo);
                if (isChildLine(singleLine)) {
                    if (parentDependencies.isEmpty()) {
                        continue;
                    }
                    // Same column as the previous line means a sibling, so that sibling is popped
                    // and the shared parent ends up on top.
                    if (indexOfLastDash == prevLineIndentation) {
                        parentDependencies.pop();
                    } else if (indexOfLastDash < prevLineIndentation) {
                        while (prevLineIndentation > indexOfLastDash - INDENTATION_SIZE && !parentDependencies.isEmpty()) {
                            parentDependencies.pop();
                            prevLineIndentation -= INDENTATION_SIZE;
                        }
                    }
                    // If popping emptied the stack, the entry becomes a root instead of being
                    // dropped.
                    if (!parentDependencies.isEmpty()) {
                        parentDependencies.peek().getChildren().add(depInfo);
                    } else {
                        hierarchyTree.add(depInfo);
                    }
                    // Pushed so that any deeper lines that follow attach to it.
                    parentDependencies.push(depInfo);
                } else {
                    hierarchyTree.add(depInfo);
                    clearStackAndPushDirectParent(parentDependencies, depInfo);
                }
                // Updated only for lines that were placed; skipped lines (missing or already
                // visited) leave the previous depth in place.
                prevLineIndentation = indexOfLastDash;
            } catch (Exception e) {
                logger.warn("Couldn't parse line {}, error: {} - {}", singleLine, e.getClass(), e.getMessage());
                exception = true;
            }
        }
        // Parse errors take precedence over missing names in the report; the level is ERROR when
        // nothing was built and WARN otherwise.
        if (exception) {
            scaRes.addProjRes(this.bomFile, POETRY, hierarchyTree.isEmpty() ? LevelEnum.ERROR : LevelEnum.WARN, ResTypeEnum.TREE_BUILD,
                    "Error occurred while parsing the *" + POETRY + " " + SHOW + " " + TREE + "* command on the *" + this.bomFile + "* file");
            addManifestFailure(bomFile);
        } else if (!missingDeps.isEmpty()) {
            scaRes.addProjRes(this.bomFile, POETRY, hierarchyTree.isEmpty() ? LevelEnum.ERROR : LevelEnum.WARN, ResTypeEnum.MISSING_DEPS,
                    "The following dependencies were found in the *" + POETRY + " " + SHOW + " " + TREE + "* command,but not in the *" + POETRY + " run pip freeze" + "* command:<br>" + missingDeps, true);
        }
        // When every line is missing from the lock map, the result is null, which the caller
        // treats as a failure; if at least one root was built, the partial tree is returned.
        return hierarchyTree.isEmpty() && (exception || !missingDeps.isEmpty()) ? null : hierarchyTree;
    }

    // Column of the first '- ' (ASCII style such as '|-- ' or '`-- ') or, failing that, of the
    // first '─ ' (box-drawing style); -1 when neither is present. parseTree treats this column as
    // the line's depth.
    private int getIndexOfLastDash(String singleLine) {
        int indexOfDash = singleLine.indexOf("- ");
        if (indexOfDash < 0) {
            //line that starts with "─" is a child
            indexOfDash = singleLine.indexOf("\u2500 ");
        }
        return indexOfDash;
    }

    // A line is a child when it starts with a tree glyph (│, ├, └, |, `) or a space; any other
    // line is a root.
    private boolean isChildLine(String singleLine) {
        return singleLine.startsWith("\u2502") ||
                singleLine.startsWith("\u251c") || singleLine.startsWith("\u2514") ||
                singleLine.startsWith("|") || singleLine.startsWith("`")
                || singleLine.startsWith(" ");
    }

    private void clearStackAndPushDirectParent(Stack<DependencyInfo> parentDependencies, DependencyInfo tmpDepInfo) {
        parentDependencies.clear();
        parentDependencies.push(tmpDepInfo);
    }

    // Reads the name from the first letter, as located by WssStringUtils.firstLetterPositionOf, up
    // to the next space, so '├── charset-normalizer >=2,<4' gives 'charset-normalizer'. When no
    // space follows the name, substring throws, and parseTree's per-line catch records it.
    private String dependencyNameFrom(String line) {
        int firstCharacterIndex = WssStringUtils.firstLetterPositionOf(line);
        String stringFromCharacter = line.substring(firstCharacterIndex);
        int firstSpaceIndex = stringFromCharacter.indexOf(" ");
        return stringFromCharacter.substring(0, firstSpaceIndex);
    }

    // Prefers the DependencyInfo built from the pip download; without one, it builds an entry from
    // the name, version and optional flag in poetry.lock.
    private DependencyInfo getDependencyInfo(PackageLockInfo packageLockInfo, Map<String, DependencyInfo> nameToDepInfo) {
        DependencyInfo dependencyInfo = lookupDepInfo(nameToDepInfo, packageLockInfo);
        if (dependencyInfo != null) {
            return dependencyInfo;
        }

        logger.debug("PoetryDependencyResolver - getDependencyInfo - sha1 was not calculated for {}", packageLockInfo);

        return getDefaultDepInfo(packageLockInfo);
    }

    // Tries the underscore form first and then the dotted form, because processDependencyInfos
    // only replaces hyphens in the groupId. A groupId 'zope.interface' stays 'zope.interface',
    // which the lock name 'zope-interface' reaches only through the '.' form.
    private DependencyInfo lookupDepInfo(Map<String, DependencyInfo> nameToDepInfo, PackageLockInfo packageInfo) {
        String name = packageInfo.getName();
        String depKey = normalizeDepKey(name, "_");
        DependencyInfo dependencyInfo = nameToDepInfo.get(depKey);
        if (dependencyInfo == null) {
            String depKeyAlt = normalizeDepKey(name, ".");
            dependencyInfo = nameToDepInfo.get(depKeyAlt);
        }
        return dependencyInfo;
    }

    // Builds an entry from lock data alone. groupId and artifactId are both the lock name, and the
    // additional SHA-1 comes from the lowercased name and version rather than from a downloaded
    // file.
    private DependencyInfo getDefaultDepInfo(PackageLockInfo packageLockInfo) {
        String name = packageLockInfo.getName();
        String version = packageLockInfo.getVersion();
        DependencyInfo dependencyInfo = new DependencyInfo();
        dependencyInfo.setDependencyType(DependencyType.PYTHON);
        dependencyInfo.setGroupId(name);
        dependencyInfo.setArtifactId(name);
        dependencyInfo.setVersion(version);
        dependencyInfo.setAdditionalSha1(DependencyInfoUtils.calculateAdditionalSha1(name.toLowerCase(), version, DependencyType.PYTHON));
        dependencyInfo.setOptional(packageLockInfo.isOptional());
        return dependencyInfo;
    }

    // Removes trailing whitespace only, so '  └── six 1.16 \t' becomes '  └── six 1.16'; an
    // all-whitespace string becomes empty.
    private static String rtrim(String s) {
        int i = s.length() - 1;
        while (i >= 0 && Character.isWhitespace(s.charAt(i))) {
            i--;
        }
        return s.substring(0, i + 1);
    }

    // Success is judged only by whether poetry install printed anything; empty output counts as a
    // failure and is passed to the fail-error-level handler with the preStep type.
    private void runPreStep(String folderPath) {
        logger.debug("running pre-steps on folder {}", folderPath);
        boolean success = false;
        List<String> compileOutput = runPoetryInstall(folderPath);
        if(!compileOutput.isEmpty()){
            success = true;
        }
        if(!success){
            // pre steps failed, try to handle based on error level
            logger.warn("Can't run '{} {}'", POETRY, INSTALL);
            String errMsg = "python.runPreStep = true, but the pre-step failed";
            this.failErrorLevelHandler.handleFailErrorLevel(errMsg, logger, "preStep", this.isImpactAnalysisEnabled);
        }
    }

    // Runs `poetry install --no-root` and adds --without dev under the same rule as the tree
    // command. When execute reports failure, the fail-error-level handler is called but the
    // captured output is still returned; an exception is recorded at INFO level and an empty list
    // is returned.
    private List<String> runPoetryInstall(String folderPath) {
        List<String> compileOutput = new LinkedList<>();
        try {
            Command cmd = new Command(folderPath, POETRY, INSTALL, NO_ROOT);
            if(!this.poetryIncludeDevDependencies && isDevGroupExist){
                cmd.addArgs("--without", "dev");
            }
            cmd.setAppendFailure(false);
            cmd.setCmdRes(new CmdRes(POETRY, bomFile));
            boolean success = cmd.execute();
            compileOutput = cmd.getOutputLines();
            if (!success){
                logger.warn("Failed to execute {} {} command, folderPath: {}", POETRY, INSTALL, folderPath);
                this.failErrorLevelHandler.handleFailErrorLevel("python.runPoetryPreStep = true, but the pre-step failed", logger, "preStep", this.isImpactAnalysisEnabled);
            }
            return compileOutput;
        } catch (Exception e) {
            logger.warn("Failed during run poetry install command, Exception: {}", e.getMessage());
            scaRes.addProjRes(this.bomFile, POETRY, LevelEnum.INFO, ResTypeEnum.EXCEPTION,
                    "Error occurred while running the *" + POETRY + " " + INSTALL + "* command on the *" + this.bomFile + "* file. Error:" + "<br>" + e.getMessage());
            return compileOutput;
        }
    }

    // Reads poetry.lock line by line as a state machine. The name, version and optional keys of a
    // [[package]] block are collected until a blank line, which stores the package under its name;
    // putIfAbsent keeps the first block when a name repeats. A later [package.source] block, also
    // ended by a blank line, attaches its url to the package stored last. A block is stored only
    // when a blank line follows it.
    private Map<String, PackageLockInfo> parseLockFile(Reader reader) throws IOException {
        Map<String, PackageLockInfo> result = new HashMap<>();

        boolean inSidePackage = false;
        boolean inSidePackageSource = false;
        String version = "";
        String dependencyName = "";
        String sourceUrl = "";
        boolean optional = false;
        String currentPackageName = "";

        try (BufferedReader bufferedReader = new BufferedReader(reader)) {
            String currLine;

            while ((currLine = bufferedReader.readLine()) != null) {
                // The blank-line check runs before trimming, so a line holding only spaces doesn't
                // close a block.
                if (currLine.isEmpty()) {
                    if (inSidePackage) {
                        PackageLockInfo packageLockInfo = new PackageLockInfo(dependencyName, version, optional, sourceUrl);
                        result.putIfAbsent(dependencyName, packageLockInfo);
                        // Remembered so that a [package.source] block appearing after the package
                        // fields are reset can still find its package.
                        currentPackageName = dependencyName;
                        inSidePackage = false;
                        sourceUrl = "";
                        version = "";
                        dependencyName = "";
                        optional = false;
                    } else if (inSidePackageSource) {
                        PackageLockInfo existingPackage = result.get(currentPackageName);
                        if (existingPackage != null && StringUtils.isNotBlank(sourceUrl)) {
                            existingPackage.setSourceUrl(sourceUrl);
                        }
                        inSidePackageSource = false;
                        sourceUrl = "";
                    }
                }

                currLine = currLine.trim();
                // These sub-tables reset both flags so that their keys, such as dependency names
                // and constraints, are not read as package fields.
                if (currLine.startsWith(PACKAGE_DEP) || currLine.startsWith(METADATA)) {
                    inSidePackage = false;
                    inSidePackageSource = false;
                } else if (currLine.equals(PACKAGE)) {
                    inSidePackage = true;
                    inSidePackageSource = false;
                } else if (currLine.equals(PACKAGE_SOURCE)) {
                    inSidePackage = false;
                    inSidePackageSource = true;
                } else if (inSidePackage) {
                    // Lines without '=', such as the closing bracket of a files array, are
                    // skipped; the key is the text before the first '='.
                    int equalsIndex = currLine.indexOf('=');
                    if (equalsIndex < 0) {
                        continue;
                    }

                    String key = currLine.substring(0, equalsIndex).trim();
                    String value = parseValueFromLine(currLine);

                    switch (key) {
                        case NAME:
                            dependencyName = value;
                            break;
                        case VERSION:
                            version = value;
                            break;
                        case OPTIONAL:
                            optional = Boolean.parseBoolean(value);
                            break;
                        default:
                            break;
                    }
                } else if (inSidePackageSource) {
                    int equalsIndex = currLine.indexOf('=');
                    if (equalsIndex < 0) {
                        continue;
                    }
                    String key = currLine.substring(0, equalsIndex).trim();

                    if (key.equals(URL)) {
                        sourceUrl = parseValueFromLine(currLine);
                    }
                }
            }
        }

        return result;
    }

    // Removes everything up to the last '=' and the spaces after it, plus every double quote, so
    // 'version = "2.31.0"' gives '2.31.0' and 'optional = false' gives 'false'.
    private String parseValueFromLine(String line) {
        return line.replaceAll("(.*=\\s*|\")", "");
    }

    // result is only reassigned when parseLockFile returns, so on an IOException, including a
    // missing poetry.lock, it is still the empty map above. In that case the error is recorded at
    // ERROR level, the manifest is marked failed and null is returned.
    private Map<String, PackageLockInfo> handleParseLockFile(String lockFilePath) {
        Map<String, PackageLockInfo> result = new HashMap<>();
        try (FileReader fileReader = new FileReader(lockFilePath)) {
            result = parseLockFile(fileReader);
        } catch (IOException e) {
            logger.warn("Error {}: parsing poetry.lock file", e.getMessage());
            LevelEnum level;
            if(result.isEmpty()) {
                level = LevelEnum.ERROR;
                addManifestFailure(bomFile);
            }
            else {
                level = LevelEnum.WARN;
            }
            this.scaRes.addProjRes(this.bomFile, POETRY, level, ResTypeEnum.FILE_PARSING,
                    "Error occurred while parsing the *" + lockFilePath + "* file. Error:" + "<br>" + e.getMessage(), true);
            if (result.isEmpty()) {
                return null;
            }
        }
        return result;
    }

    // A manifest counts as Poetry-managed when tool.poetry exists, or when a build-backend under
    // the tool's in-tree hooks or, failing that, under the build-system table starts with
    // 'poetry.'. For example, 'poetry.core.masonry.api' passes and 'setuptools.build_meta'
    // doesn't.
    protected boolean isPoetryPyProjectToml(PyProjectToml ppt) {
        logger.debug("isPoetryPyProjectToml - START - {}", this.bomFile);
        boolean result = false;
        PPTTool tool = ppt.getTool();
        if (tool != null){
            if (tool.getPoetry() != null) {
                result = true;
            } else {
                Map<String, Object> inTreeHooks = tool.getInTreeHooks();
                if (inTreeHooks != null && inTreeHooks.containsKey(BUILD_BACKEND)) {
                     result = isValidForPoetry((String) inTreeHooks.get(BUILD_BACKEND));
                }
            }
        }
        if (!result) {
            Map<String, Object> buildSystem =  ppt.getBuildSystem();
            if (buildSystem != null && buildSystem.containsKey(BUILD_BACKEND)) {
                result = isValidForPoetry((String) buildSystem.get(BUILD_BACKEND));
            }
        }
                logger.debug("isPoetryPyProjectToml - END - status: {}", result);
        return result;
    }

    private boolean isValidForPoetry(String buildBackend) {
        // In case build backend is poetry it should be poetry.<something>
        if (buildBackend != null && buildBackend.startsWith("poetry.")) {
            return true;
        }
        return false;
    }
}
