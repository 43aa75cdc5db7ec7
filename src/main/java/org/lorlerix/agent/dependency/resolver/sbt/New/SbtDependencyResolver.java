package org.lorlerix.agent.dependency.resolver.sbt.New;

import java.nio.file.Files;
import java.nio.file.Path;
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
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.lorlerix.agent.api.model.AgentProjectInfo;
import org.lorlerix.agent.api.model.DependencyInfo;
import org.lorlerix.agent.api.model.DependencyType;
import org.lorlerix.agent.dependency.resolver.AbstractDependencyResolver;
import org.lorlerix.agent.dependency.resolver.sbt.New.model.SbtDependency;
import org.lorlerix.agent.dependency.resolver.sbt.New.model.SbtProj;
import org.lorlerix.agent.utils.DependencyInfoUtils;
import org.lorlerix.config.interfaces.EnableDependencyResolver;
import org.lorlerix.modules.ResolutionResult;
import org.lorlerix.utils.Pair;
import org.lorlerix.utils.files.FilesUtils;
import org.lorlerix.utils.logger.LoggerFactory;
import org.lorlerix.utils.scaResults.enums.LevelEnum;
import org.lorlerix.utils.scaResults.enums.ResTypeEnum;

/**
 * This class, SbtDependencyResolver, is responsible for resolving dependencies in an SBT (Scala Build Tool) project.
 * It extends the AbstractDependencyResolver class and overrides its methods to provide SBT-specific dependency resolution.
 */
@EnableDependencyResolver(enableFlags = {"sbt.resolveDependencies", "sbt.newSbtResolution"}, disableFlags = "quickMode")
public class SbtDependencyResolver extends AbstractDependencyResolver {

    private final Logger logger = LoggerFactory.getLogger(SbtDependencyResolver.class); // Logger for this class
    private final Set<String> excludes = new HashSet<>(); // Set to store paths to exclude from scanning
    private final boolean ignoreSourceFiles; // Flag to ignore source files
    private final boolean sbtAggregateModules; // Flag to aggregate modules
    private String[] sbtIncludedScopes; // Array of included scopes
    private final boolean sbtRunPreStep; // Flag to run pre-step
    /**
     * List of supported scopes.
     * These scopes are used to determine which dependencies to include.
     *
     */
    private final List<String> supportedScopes = Arrays.asList("Compile", "Optional", "Provided", "Runtime", "Test");
    private final Set<String> unsupportedScopes; // Set of unsupported scopes
    private SbtUtils sbtUtils; // Utility class for SBT-related operations
    private Map<String, String> bomDirs; // Map of BOM directories
    private Map<String, SbtProj> projects; // Map of projects
    private Map<String, String> dotToProj; // Map of dot files to projects
    private String manifest; // Manifest file
    private String baseDir; // Base directory
    private String cache; // Cache directory
    private Set<String> tempPaths; // Set of temporary paths

    // SBT command templates
    private final String PROJ_CMD = "projects";
    private final String ID_CMD = "projectID";
    private final String DIR_CMD = "baseDirectory";
    private final String VER_CMD = "sbtVersion";
    private final String DOT_CMD = "dependencyDot";
    private final String DOT_FILE_CMD = "dependencyDotFile";
    private final String LOCK_CMD = "dependencyLockWrite";
    private final String CACHE_CMD = "csrCacheDirectory";

    // Regular expressions for parsing SBT output
    private final Pattern projRgx = Pattern.compile("\\[info]\\s{3}([\\s*])\\s(.*)"); // Project name and asterisk are captured
    private final Pattern pathRgx = Pattern.compile("\\[info]\\s{1,2}(.*[\\\\/].*)$"); // Absolute path following windows or *nix syntax is captured
    private final Pattern verHeadRgx = Pattern.compile("\\[info]\\s(?:(.*)\\s/\\s)?sbtVersion$"); // Project root dir is captured if exists
    private final Pattern verRgx = Pattern.compile("\\[info]\\s{1,2}(\\d+\\.\\d+\\.\\d+\\S*)$"); // SemVer with an optional suffix, e.g. 1.1.1-rc1
    private final Pattern projIdHeadRgx = Pattern.compile("\\[info]\\s(?:(.*)\\s/\\s)?projectID$"); // Project root dir is captured if exists
    private final Pattern baseDirHeadRgx = Pattern.compile("\\[info]\\s(?:(.*)\\s/\\s)?baseDirectory$"); // Project root dir is captured if exists
    private final Pattern firstInfoLineRgx = Pattern.compile("\\[info]\\s[Ss]et current project to .*"); // Matches the "set current project" line of the output
    private final Pattern dotWroteToRgx = Pattern.compile("\\[info]\\sWrote dependency graph to '(.*)'$"); // The dot file path is captured
    private final Pattern dotPathHeadRgx = Pattern.compile("\\[info]\\s(?:(.*)\\s/\\s)?dependencyDotFile$");
    private final Pattern dotPathRgx = Pattern.compile("\\[info]\\s{1,2}(.*dependencies-compile\\.dot)$"); // Captures the compile dot file path
    private final Pattern libRgx = Pattern.compile("^\"([^:]*:[^:]*:\\S*)\".*"); // Captures a library id
    private final Pattern fromToRgx = Pattern.compile("^\"([^:]*:[^:]*:\\S*)\" -> \"([^:]*:[^:]*:\\S*)\"(.*)"); // Captures the source, target and label of an edge
    // example: "default:zio-test_2.13:2.0.15:default-4c04a5" -> "zio-test-sbt:zio-test-sbt_2.13:2.0.15"
    /**
     * Constructor for the SbtDependencyResolver class.
     *
     * @param properties The properties for this resolver as defined in the extension config.
     */
    public SbtDependencyResolver(Map<String, Object> properties) {
        this.ignoreSourceFiles = (Boolean) properties.get("sbt.ignoreSourceFiles");
        this.sbtAggregateModules = (Boolean) properties.get("sbt.aggregateModules");
        this.sbtIncludedScopes = (String[]) properties.get("sbt.includedScopes");
        this.sbtRunPreStep = (Boolean) properties.get("sbt.runPreStep");
        this.unsupportedScopes = new HashSet<>();
    }

    /**
     * This method it is the entry point for dependency resolution we call at the resolver main method and resolve dependencies in the project with the execution of SBT commands.
     * @param projectFolder the projects folder we want to scan
     * @param topLevelFolder the topLevelFolder of the project  we want to scan
     * @param manifests set of the BuildFile - build.sbt
     * @return a ResolutionResult for the dependencies found
     */
    @Override
    protected ResolutionResult resolveDependencies(String projectFolder, String topLevelFolder, Set<String> manifests ) {
        logger.debug("SbtDependencyResolver - resolveDependencies - START - {}", topLevelFolder);
        // If no supported scopes exist in the requested scopes - warn and return
        if (!scopesCalculator(topLevelFolder)) {
            // Returning null means no supported scope was requested, and the error has already
            // been recorded in scaRes.
            return null;
        }
        // If the pre-step is requested to be ran - explain why it is ignored
        if (sbtRunPreStep) {
            logger.info("The new SBT resolver does not need a pre-step, the pre-step will be ignored.");
        }
        Map<AgentProjectInfo, Path> results = new HashMap<>();
        bomDirs = new HashMap<>();
        // Handle the manifests list - filter relevant ones and sort for scanning
        List<String> sortedManifests = manifestsFilteringAndSorting(manifests, projectFolder);
        // For each manifest we call the singleManifestOperation in order to get the results
        for (String manifest : sortedManifests) {
            // Skip manifests already processed as sub-projects of a previous manifest
            if (!bomDirs.containsKey(Paths.get(manifest).getParent().toString())) {
                continue;
            }
            Map<AgentProjectInfo, Path> result = singleManifestOperation(manifest);
            if (result != null) {
                results.putAll(result);
            }
        }
        if (results.isEmpty()) {
            return null;
        }
        // Calculate relevant source files defined by the requested ignoring
        if (ignoreSourceFiles) {
            // Source files are excluded only after at least one manifest produced results.
            excludes.addAll(normalizeLocalPath(projectFolder, topLevelFolder, extensionPattern(getSourceFileExtensions()), null));
        }

        ResolutionResult resolutionResult = new ResolutionResult(results, excludes, getDependencyType(), topLevelFolder);
        // Each sbt project is reported as its own module unless aggregation merges them into one.
        resolutionResult.setMultiProject(!sbtAggregateModules);
        logger.debug("SbtDependencyResolver - resolveDependencies - END - {}", topLevelFolder);
        return resolutionResult;
    }

    /**
     * Merges and remove the supported and not supported scopes
     * @param rootDir the path of the root folder
     * @return true if there was found supported scopes.
     */
    private boolean scopesCalculator(String rootDir) {
        Set<String> requestedScopes = Arrays.stream(sbtIncludedScopes)
                .map(String::toLowerCase)
                .collect(Collectors.toSet());
        List<String> selectedScopes = new ArrayList<>();
        // An empty request gets Compile and Runtime as defaults, and the scopeAdder calls below
        // add nothing to them because no scope was requested.
        if (requestedScopes.isEmpty()) { // If empty - set default scopes
            Collections.addAll(selectedScopes, "Compile", "Runtime");
        }
        // Update selectedScopes for each supported scope
        scopeAdder(new String[]{"Compile", "Runtime", "Test"}, "Compile", requestedScopes, selectedScopes);// compile is transient from compile, runtime, test
        scopeAdder(new String[]{"Optional"}, "Optional", requestedScopes, selectedScopes);
        scopeAdder(new String[]{"Provided"}, "Provided", requestedScopes, selectedScopes);
        scopeAdder(new String[]{"Runtime", "Test"}, "Runtime", requestedScopes, selectedScopes); // runtime is transient from runtime, test
        scopeAdder(new String[]{"Test"}, "Test", requestedScopes, selectedScopes);
        // Requested scopes that do not match a selected scope, ignoring case, are recorded for the
        // warning; a requested "Runtime" that only pulled in Compile is still selected itself and
        // is not reported.
        for (String scope : sbtIncludedScopes) {
            if (Stream.of(selectedScopes.toArray(new String[0])).noneMatch(scope::equalsIgnoreCase)) {
                unsupportedScopes.add(scope);
            }
        }

        if (!unsupportedScopes.isEmpty() && !selectedScopes.isEmpty()) {
            logger.warn("The following configurations (\"scopes\") are not supported by the SBT resolver: {}\nSupported configurations: {}", 
                unsupportedScopes,
                ArrayUtils.toString(supportedScopes));
        } else if (selectedScopes.isEmpty()) {
            String msg = "The SBT resolver could not find any supported configuration (\"scope\") in the requested scopes: " + 
                    ArrayUtils.toString(sbtIncludedScopes) + 
                    "\nSupported configurations: " + ArrayUtils.toString(supportedScopes);
            logger.error(msg);
            scaRes.addProjRes(rootDir, "sbt", LevelEnum.ERROR, ResTypeEnum.UNSUPPORTED_CONFIGURATION, msg);
            return false;
        }

        // From here on sbtIncludedScopes holds the capitalised selected names, which
        // sbtDepsArgsBuilder and the lock fallback depend on.
        sbtIncludedScopes = selectedScopes.toArray(new String[0]);
        return true;
    }

    /**
     * Inspects the requestedScopes for the scopes in the source array and update the selectedScopes for adding the one selected
     * @param source String array for scopes we need to add if is requested
     * @param target String scope we need to add which is selected
     * @param requestedScopes all the requested scopes we need to include
     * @param selectedScopes all the selected scopes after the process we need for calculating the dependencies
     */
    private void scopeAdder(String[] source, String target, Set<String> requestedScopes, List<String> selectedScopes) {
        for (String scope : source) {
            if (requestedScopes.contains(scope.toLowerCase())) {
                selectedScopes.add(target);
                return;
            }
        }
    }

    /**
     * This private method filters and sorts the discovered SBT manifests.
     * It takes a set of discovered manifests and processes them to determine which ones should be scanned.
     * If multiple build files exist in the same directory, 'build.sbt' is given priority (This is based on the behavior of SBT).
     * It also excludes manifests found in specific directories related to its own declaration (like 'project' dirs which are likely a sibling of a manifest declaration).
     * The sorted list of manifests is returned.
     *
     * @param manifests The set of all discovered SBT manifest file paths.
     * @param rootDir The root directory of the project scan.
     * @return A sorted list of manifest file paths that should be processed.
     */
    private List<String> manifestsFilteringAndSorting(Set<String> manifests, String rootDir) {
        // If multi build files exist in the same path - scan the 'build.sbt' (The same behavior as SBT).
        for (String manifest : manifests) {
            Path path = Paths.get(manifest);
            String dir = path.getParent().toString();
            String base = path.getFileName().toString();
            if (!bomDirs.containsKey(dir) || base.equalsIgnoreCase("build.sbt")) {
                // Later manifests in the same directory only replace the entry when they are named
                // build.sbt, so build.sbt wins whatever the set's iteration order, and any other
                // .sbt file is kept only when it is alone in its directory.
                bomDirs.put(dir, base);
            }
        }
        // Remove manifests under the 'project' or 'target' dirs of another manifest dir
        List<String> sortedDirs = new ArrayList<>(bomDirs.keySet());
        sortedDirs.removeIf(dir -> inExcludedSibling(dir, Arrays.asList("project", "target"), rootDir));
        // Sorting puts a parent directory before its children, so a root build is scanned first
        // and can remove the sub-project manifests before they are reached.
        Collections.sort(sortedDirs);
        List<String> sortedManifests = new ArrayList<>();
        sortedDirs.forEach(dir -> sortedManifests.add(Paths.get(dir, bomDirs.get(dir)).toString()));
        return sortedManifests;
    }

    /**
     * Checks if a given path or any of its ancestors is one of the excluded sibling dirs, E.G project || target
     * and that parent of the excluded dir has a manifest path
     *
     * @param potentialChild The path to check.
     * @param excludedSiblingDirs List of excluded sibling directories.
     * @param rootDir the root dir of the user's project
     * @return True if the path is in an "excluded parent," false otherwise.
     */
    private boolean inExcludedSibling(String potentialChild, List<String> excludedSiblingDirs, String rootDir) {
        Path current = Paths.get(potentialChild);
        // The walk stops at the scan root, so a "project" or "target" directory above the root
        // never causes an exclusion.
        while (current != null && !current.toString().equals(rootDir)) {
            Path parent = current.getParent();
            for (String excludedDir : excludedSiblingDirs) {
                // A "project" or "target" directory is excluded only when its own parent holds a
                // manifest, e.g. /repo/project is dropped when /repo has build.sbt, while a
                // standalone module named "project" is kept.
                if (current.endsWith(excludedDir) && parent != null && bomDirs.containsKey(parent.toString())) {
                    return true;
                }
            }
            current = parent;
        }
        return false;
    }

    /**
     * This method is responsible for processing a single SBT manifest file (e.g., build.sbt).
     * It executes the 'singleManifestScanInit' for setting the class variable according to the current manifest.
     * It uses the 'sbtCommander' utility to retrieve the list of SBT projects associated with the current manifest by the 'getProjList'.
     * For each identified SBT project, it gathers additional information like its SBT version, directory and ID by the 'getProjectsInfo'.
     * It removes the manifests of the detected sub-project directories from further scanning by the 'preventRescanSubProjFolders'.
     * Finally, it uses the 'getProjectsDeps' to retrieve the dependency tree for each project if needed. 
     * All collected information and resolved dependencies are then processed to create detailed dependency maps and scan results via the 'createScanResults'.
     *
     * @param manifest the path to the SBT manifest file we scan
     * @return a map of agent project information to the path of the manifest file
     */
    private Map<AgentProjectInfo, Path> singleManifestOperation(String manifest) {
        logger.debug("SbtDependencyResolver - singleManifestOperation - START - {}", manifest);
        singleManifestScanInit(manifest);
        if (!getProjList()) {
            return null;
        }
        sbtUtils.sbtRunnerPerProj("info", this::getProjectsInfo);
        preventRescanSubProjFolders();
        sbtUtils.sbtRunnerPerProj("deps", this::getProjectsDeps);
        // The lock files are parsed after the deps commands have written them and before cleanup
        // deletes the temporary ones.
        sbtUtils.lockfileParser();
        enrichFromLock();
        sbtUtils.cleanUp();
        logger.debug("SbtDependencyResolver - singleManifestOperation - END - {}", manifest);
        return createScanResults();
    }

    /**
     * Initializes the data of the current scan
     * @param manifest the path of the manifest to scan
     */
    private void singleManifestScanInit(String manifest) {
        this.manifest = manifest;
        this.baseDir = Paths.get(manifest).getParent().toString();
        this.projects = new HashMap<>();
        this.dotToProj = new HashMap<>();
        this.tempPaths = new HashSet<>();
        this.sbtUtils = new SbtUtils(manifest);
        sbtUtils.setProjects(projects);
        sbtUtils.setDotToProj(dotToProj);
        sbtUtils.setTempPaths(tempPaths);
    }

    /**
     * Initial command that should run first
     * Extract the list of SBT projects in the current build file (that we scan)
     * Using "SbtProj" class to track the data regarding this current SBT project
     * @return if sbt found projects
     */
    private boolean getProjList() {
        List<String> lines = sbtUtils.sbtCommander(Collections.singletonList(PROJ_CMD));
        boolean projLines = false;
        for (String line : lines) {
            Matcher proj = projRgx.matcher(line);
            if (proj.find()) {
                projLines = true;
                projects.put(proj.group(2), new SbtProj(manifest));
                // The "*" marker in the projects output points to the current project, which
                // sbtUtils keeps as the default project.
                if (proj.group(1).equals("*")) { // Highlighted project is the proj called by the first SBT call 
                    sbtUtils.setCurProj(proj.group(2));
                }
            } else if (projLines) { // Encountered output lines after the projects list lines ended
                break; // Do not use continue in order not to waste time iterating on potential unneeded logs 
            }
        }
        if (projects.isEmpty()) {
            String msg = "The SBT \"projects\" command could not detect any project in " + manifest;
            logger.error(msg);
            scaRes.addProjRes(manifest, "sbt", LevelEnum.ERROR, ResTypeEnum.CMD_EXECUTE, msg);
        } else {
            logger.debug("The projects below were detected in the file {}: {}", manifest, projects.keySet());
        }

        return !projects.isEmpty();
    }

    /**
     * Runs 3 SBT commands "{project}/projectID", "{project}/baseDirectory", "{project}/sbtVersion" and parses their output
     * to detect the project sbt version, dir and ID. Should run only with a single argument which is the project name
     * @param projName the scanned project string name as string
     */
    private Void getProjectsInfo(String projName) {
        List<String> lines = sbtUtils.sbtCommander(Arrays.asList(
                projName + "/" + ID_CMD,
                projName + "/" + DIR_CMD,
                projName + "/" + VER_CMD));
        for (String line : lines) {
            // A header line such as "[info] core / sbtVersion" means sbt printed labelled output
            // for aggregated projects; a "set current project" line seen first means the plain,
            // unlabelled output of a single project.
            if (verHeadRgx.matcher(line).find() || baseDirHeadRgx.matcher(line).find() || projIdHeadRgx.matcher(line).find()) {
                parseAggregatedInfoLines(projName, lines);
                break;
            } else if (firstInfoLineRgx.matcher(line).find()) {
                parseSingleProjInfoLines(projName, lines);
                break;
            }
        }
        return null;
    }

    /**
     * Parse the lines collected by getProjectInfo in case of different aggregated commands execution
     * @param projName single project name
     * @param lines output returned by getProjectInfo
     */
    private void parseAggregatedInfoLines(String projName, List<String> lines) {
        for (int i = 0; i < lines.size(); i++) {
            String line = lines.get(i);
            Matcher ver = verHeadRgx.matcher(line);
            Matcher baseDir = baseDirHeadRgx.matcher(line);
            Matcher projId = projIdHeadRgx.matcher(line);
            if (firstInfoLineRgx.matcher(line).find()) {
                break;
            }
            if (ver.find()) {
                sbtUtils.sbtProjFieldSetter(i, projName, ver.group(1), "ver", lines);
            } else if (baseDir.find()) {
                sbtUtils.sbtProjFieldSetter(i, projName, baseDir.group(1), "dir", lines);
            } else if (projId.find()) {
                sbtUtils.sbtProjFieldSetter(i, projName, projId.group(1), "id", lines);
            }
        }
    }

    /**
     * Parse the lines collected by getProjectInfo in case of different single applied commands execution
     * @param projName single project name
     * @param lines output returned by getProjectInfo
     */
    private void parseSingleProjInfoLines(String projName, List<String> lines) {
        SbtProj proj = projects.get(projName);
        for (String line : lines) {
            Matcher ver = verRgx.matcher(line);
            Matcher baseDir = pathRgx.matcher(line);
            Matcher projId = sbtUtils.projIdRgx.matcher(line);
            // Parsing stops at the "set current project" line that follows the command output.
            if (firstInfoLineRgx.matcher(line).find()) {
                break;
            } else if (ver.find() && StringUtils.isEmpty(proj.getSbtVer()) && StringUtils.isEmpty(proj.getDir()) && StringUtils.isEmpty(proj.getId())) {
                proj.setSbtVer(ver.group(1));
            } else if (baseDir.find() && StringUtils.isEmpty(proj.getDir()) && StringUtils.isEmpty(proj.getId())) {
                proj.setDir(baseDir.group(1));
            } else if (projId.find() && StringUtils.isEmpty(proj.getId())) {
                proj.setId(projId.group(1));
                if (StringUtils.isNotEmpty(proj.getSbtVer()) && StringUtils.isNotEmpty(proj.getDir())) {
                    // The "info" step is recorded only when all three fields were parsed.
                    proj.getSteps().add("info");
                }
                break;
            }
        }
        for (Pair<String, String> field : Arrays.asList(new Pair<>("id", proj.getId()),
                new Pair<>("dir", proj.getDir()), new Pair<>("ver", proj.getSbtVer()))) {
            if (StringUtils.isEmpty(field.getValue())) {
                logger.warn("parseSingleProjInfoLines - failed to parse the {} field for the {} project", field.getKey(), projName);
            }
        }
        projects.put(projName, proj);
    }

    /**
     * This is done in order not to scan sub-projects folders so the users won't get over-counting of the dependencies.
     * By removing these folders from the list of manifests - we implicitly prevent this behavior
     */
    private void preventRescanSubProjFolders() {
        List<String> removedBoms = new ArrayList<>();
        for (SbtProj proj : projects.values()) {
            if (StringUtils.isNotEmpty(proj.getDir())) {
                String bom = bomDirs.get(proj.getDir());
                if (bom != null) {
                    bomDirs.remove(proj.getDir());
                    removedBoms.add(Paths.get(proj.getDir(), bom).toString());
                }
            }
        }
        if (!removedBoms.isEmpty()) {
            logger.debug("Removes the processed sub-manifests from the list of manifests to scan: {}", removedBoms);
        }
    }

    /**
     * Core step to extract the sbt libraries list and compute their hierarchy, per project.
     * Appends the dependency graph and lock plugins, then runs per-scope dependencyDot commands, {project}/dependencyDotFile,
     * the lock writing commands and the coursier cache command.
     * The generated dot files are parsed; in case of failure the lock files (if exist) are used later to generate a flat list of libs
     * @param projName single project name
     */
    private Void getProjectsDeps(String projName) {
        SbtProj proj = projects.get(projName);
        // A project is skipped only when both its ID and its directory are missing. When the ID
        // alone is missing, the commands still run, for example so the lock file is written for
        // the fallback, but their output is not parsed.
        if (StringUtils.isEmpty(proj.getId()) && StringUtils.isEmpty(proj.getDir())) {
            return null;
        }
        pluginsAppender(proj);

        List<String> args = sbtDepsArgsBuilder(projName);
        List<String> lines = sbtUtils.sbtCommander(args);
        if (lines.isEmpty() || StringUtils.isEmpty(proj.getId())) {
            return null;
        } else {
            boolean aggregated = setCachePathAndGetAggregateMode(lines);
            setDotFilePaths(lines, projName, aggregated);
            getAndParseDotFiles(lines);
        }
        return null;
    }

    /**
     * Appends a dependency graph plugin and the lock plugin to the project's 'project' dir
     * uses sbt-dependency-graph plugin for sbt versions below 1.4
     * from sbt version >= 1.4 uses addDependencyTreePlugin
     * Necessary preparation step in order to get the hierarchy
     * The temporary plugins file is written to <projPath>/project/mend-plugins.sbt and registered as a temp path
     * @param proj the project in the build.sbt file
     */
    private void pluginsAppender(SbtProj proj) {
        logger.debug("SbtDependencyResolver - pluginsAppender - START - {}", manifest);
        Path projectDir = Paths.get(baseDir, "project");
        if (!ensureProjectDir(projectDir, proj)) {
            return;
        }

        String lockPluginVer = "1.5.0";
        String content = "";
        // This throws if the version is empty or has a non-numeric part; the project has to get
        // past the info step with a version before this is reached.
        List<String> verSplit = Arrays.asList(proj.getSbtVer().split("\\."));
        // sbt 1.4 and later has the dependency tree plugin built in. Older versions need the
        // external sbt-dependency-graph plugin, together with the older version of the lock plugin
        // that works with it.
        if (verSplit.size() > 1 && (Integer.parseInt(verSplit.get(0)) > 1 || Integer.parseInt(verSplit.get(0)) == 1 && Integer.parseInt(verSplit.get(1)) >= 4)) {
            content += "addDependencyTreePlugin\n";
        } else {
            content += "addSbtPlugin(\"net.virtual-void\" % \"sbt-dependency-graph\" % \"0.10.0-RC1\")\n";
            lockPluginVer = "1.3.0";
        }
        // Enables the lock plugin
        content += "addSbtPlugin(\"software.purpledragon\" % \"sbt-dependency-lock\" % \"" + lockPluginVer + "\")\n";

        Path pluginsFile = Paths.get(projectDir.toString(), "mend-plugins.sbt");
        try {
            Files.write(pluginsFile, content.getBytes());
            // The file is added to tempPaths only after it has been written, so the cleanup step
            // never deletes a file the user already had.
            tempPaths.add(pluginsFile.toString());
            logger.debug("The temporary plugins file was created for the project: {}", manifest);
        } catch (Exception e) {
            String msg = "Failed to create the plugins file at *" + pluginsFile + "*: [" + e.getMessage() +
                    "]. Proceeding without applying additional plugin configuration.";
            logger.warn(msg);
            proj.getRes().put("mend-plugins.sbt", msg);
        }
    }

    /**
     * Creates the 'project' temp directory if needed for storing the temp plugins file
     * @param projectDir the directory to be created if needed
     * @param proj the project in the build.sbt file
     * @return true - the dir exists or just created successfully, else - false
     */
    private boolean ensureProjectDir(Path projectDir, SbtProj proj) {
        if (!projectDir.toFile().exists()) {
            // The path is registered before it is created, so a 'project' directory made only for
            // the plugin file is removed by cleanup as well.
            tempPaths.add(projectDir.toString());
            try {
                Files.createDirectories(projectDir);
            } catch (Exception e) {
                String msg = "Failed to create the 'project' temp directory at *" + projectDir + "*: [" + e.getMessage() +
                        "]. Proceeding without applying additional plugin configuration.";
                logger.warn(msg);
                proj.getRes().put("project", msg);
                return false;
            }
        }
        return true;
    }

    /**
     * Builds the commands main args
     * @param projName single project name
     * @return the commands main args
     */
    private List<String> sbtDepsArgsBuilder(String projName) {
        List<String> args = new ArrayList<>();
        List<String> verSplit = Arrays.asList(projects.get(projName).getSbtVer().split("\\."));
        // From sbt 1.1 the unified slash syntax is used, e.g. "core/Compile/dependencyDot"; before
        // that it is "core/compile:dependencyDot".
        boolean ge110 = verSplit.size() > 1 && (Integer.parseInt(verSplit.get(0)) > 1 || Integer.parseInt(verSplit.get(0)) == 1 && Integer.parseInt(verSplit.get(1)) >= 1);
        // A dedicated scoped command per included scope, e.g. "awscala/compile:dependencyDot" or "awscala/Compile/dependencyDot"
        for (String scope : sbtIncludedScopes) {
            args.add(projName + "/" + (ge110 ? scope : scope.toLowerCase()) + (ge110 ? "/" : ":") + DOT_CMD);
        }
        args.add(projName + "/" + DOT_FILE_CMD);
        // In case a lock file doesn't exist add a command that generates the lock file
        for (String proj : projects.keySet()) {
            String projDir = projects.get(proj).getDir();
            if (StringUtils.isEmpty(projDir)) {
                continue;
            }
            Path lock = Paths.get(projDir, "build.sbt.lock");
            if (!lock.toFile().exists()) {
                args.add(proj + "/" + LOCK_CMD);
                tempPaths.add(lock.toString());
            }
        }
        // Queries the coursier cache dir
        if (verSplit.size() > 1 && (Integer.parseInt(verSplit.get(0)) > 1 || Integer.parseInt(verSplit.get(0)) == 1 && Integer.parseInt(verSplit.get(1)) >= 3)) {
            args.add(projName + "/" + CACHE_CMD);
        }
        return args;
    }

    /**
     * Inspects the command execution output and grabs the relevant cache dir and returns the aggregation state
     * @param lines the command execution output
     * @return aggregation status
     */
    private boolean setCachePathAndGetAggregateMode(List<String> lines) {
        for (String line : lines) {
            Matcher cacheFromCmd = pathRgx.matcher(line);
            if (firstInfoLineRgx.matcher(line).find()) {
                return false;
            } else if (StringUtils.isEmpty(cache) && cacheFromCmd.find()) {
                if (!dotPathRgx.matcher(line).find() && !dotWroteToRgx.matcher(line).find()) {
                    cache = cacheFromCmd.group(1);
                } // Else it is a dot file path
            } else if (dotPathHeadRgx.matcher(line).find()) {
                // A labelled dependencyDotFile header means sbt printed aggregated output.
                return true;
            }
        }
        return false;
    }

    /**
     * Inspects the command execution output and adds the relevant dot or aggregated path to the relevant projects
     * @param lines the command execution output
     * @param projName single project name
     * @param aggregated aggregation status
     */
    private void setDotFilePaths(List<String> lines, String projName, boolean aggregated) {
        for (int i = 0; i < lines.size(); i++) {
            String line = lines.get(i);
            Matcher dotPath = dotPathRgx.matcher(line);
            Matcher dotHeader = dotPathHeadRgx.matcher(line);
            if (firstInfoLineRgx.matcher(line).find()) {
                break;
            } else if (!aggregated && dotPath.find()) {
                // Dot files are looked up by the path of their compile file, so the dot files of
                // the other scopes in the same directory resolve to the same project.
                dotToProj.put(dotPath.group(1), projName);
                projects.get(projName).getSteps().add("deps");
            } else if (aggregated && dotHeader.find()) {
                // A header such as "core / Compile / dependencyDotFile" leaves the capture "core /
                // Compile", and trimming the scope and the slash leaves "core".
                String dot = StringUtils.removeEnd(dotHeader.group(1), "Compile").trim();
                dot = StringUtils.removeEnd(dot, "/").trim();
                sbtUtils.sbtProjFieldSetter(i, projName, dot, "dot", lines);
            }
        }
    }

    /**
     * Inspects the command execution output and uses the path notifying the dot file writing for parsing the dot files
     * @param lines the command execution output
     */
    private void getAndParseDotFiles(List<String> lines) {
        // The dot files are named dependencies-<scope>.dot
        for (String line : lines) {
            Matcher dotPath = dotWroteToRgx.matcher(line);
            if (firstInfoLineRgx.matcher(line).find()) {
                break;
            } else if (dotPath.find()) {
                tempPaths.add(dotPath.group(1));
                projDotParser(dotPath.group(1));
            }
        }
    }

    /**
     * Parses the dot files and collects the libs and their hierarchical dependencies (trees)
     * Fails in case reading the dot content failed
     * @param dotPath the dot file path
     */
    private void projDotParser(String dotPath) {
        // Each scope's dot file is mapped to its sibling dependencies-compile.dot, because only
        // compile paths are stored in dotToProj.
        String compilePath = Paths.get(Paths.get(dotPath).getParent().toString(), "dependencies-compile.dot").toString();
        String projName = dotToProj.get(compilePath);
        if (StringUtils.isEmpty(projName)) {
            logger.warn("projDotParser - failed to find the project name for the dot file {}", compilePath);
            return;
        }
        SbtProj proj = projects.get(projName);
        proj.setDotExists(true);
        logger.debug("Parsing the dot file {} for the project {}", dotPath, projName);
        Map<String, DependencyInfo> libs = proj.getLibs();
        Map<String, Set<String>> tree = proj.getTree();
        Map<String, String> evicted = new HashMap<>();
        String dotProjId = "";
        List<String> lines = FilesUtils.readFileAsList(dotPath);
        if (lines.isEmpty()) {
            proj.getRes().put("parsing.", "Failed to parse the dependency graph file for the *" + projName +
                    "* project.<br>Attempting the fallback resolution based on the lock file.");
            return;
        }

        // The scope comes from the file name, e.g. "dependencies-test.dot" gives "test".
        String scope = StringUtils.substringBetween(Paths.get(dotPath).getFileName().toString(), "dependencies-", ".dot");
        // The root node is created before the edges are read, so the project has a tree entry even
        // if it has no dependencies.
        tree.putIfAbsent(proj.getId(), new HashSet<>());
        for (String line : lines) {
            line = line.trim();
            if (!StringUtils.startsWith(line, "\"")) { // Only lines starting with a quote hold libs or edges
                continue;
            }
            Matcher fromTo = fromToRgx.matcher(line);
            Matcher lib = libRgx.matcher(line);
            // Edge lines are tested first because they also match libRgx, which only checks the
            // leading quoted ID.
            if (fromTo.find()) {
                linkChildToLib(fromTo, tree, evicted, proj.getId(), dotProjId);
            } else if (lib.find()) {
                dotProjId = libLineBuilder(lib, scope, libs, dotProjId, proj);
            }
        }
        // Evictions are applied after the whole file has been read, because an eviction edge can
        // come after the edges that point to the evicted library.
        updatingEvictedChildren(tree, evicted);
    }

    /**
     * Matches source target libraries together with the relevant evicted if relevant (those are replaced in the hierarchy tree)
     * @param fromTo the command dot file instance
     * @param tree the libs instance
     * @param evicted the evicted libs instance
     * @param projId the project id
     * @param dotProjId reflecting the project id as of the dot  project id, required for correctly adding the current dot project's direct child libs
     */
    private void linkChildToLib(Matcher fromTo, Map<String, Set<String>> tree, Map<String, String> evicted, String projId, String dotProjId) {
        String from = fromTo.group(1);
        String to = fromTo.group(2);
        String label = fromTo.group(3);
        // The project node as written in the dot file, e.g. with a "_2.13" suffix, is replaced by
        // the real project ID so that its direct children hang from the tree root.
        if (StringUtils.isNotEmpty(from) && from.equals(dotProjId)) {
            // The project's direct children are attached to the project id instead of the dot's project id
            from = projId;
        }
        // An edge labelled "evicted by" records a replacement instead of a parent-child link, so
        // it is stored in the evicted map and left out of the tree.
        if (StringUtils.isNotEmpty(label) && label.toLowerCase().contains("evicted by")) {
            evicted.put(from, to);
            return;
        }

        tree.putIfAbsent(from, new HashSet<>());
        tree.get(from).add(to);
    }

    /**
     * Adds a library to the related caches
     * @param lib the command dot file instance
     * @param scope the library scope
     * @param libs the project's libraries
     * @param dotProjId the dot project id
     * @param proj the relevant project
     * @return the dot project id
     */
    private String libLineBuilder(Matcher lib, String scope, Map<String, DependencyInfo> libs, String dotProjId, SbtProj proj) {
        String id = lib.group(1);
        List<String> splitId = Arrays.asList(id.split(":"));
        if (splitId.size() < 3) {
            logger.warn("libLineBuilder - failed to parse the library id {}", id);
            proj.getMissing().add(id);
        } else {
            String systemPath = "";
            // The dot file can write the project's own node with a Scala binary suffix; it is
            // stored under the project's ID and marked as a module with the manifest as its system
            // path.
            if (isProjRootLib(id, proj.getId())) {
                // The id of the project itself in the dot output
                dotProjId = id;
                id = proj.getId(); // The actual id is taken from the project
                systemPath = proj.getBom();
            }
            DependencyInfo depInfo = libBuilder(id, scope, systemPath, id.equals(proj.getId()));
            if (depInfo != null) {
                libs.put(id, depInfo);
                // A module entry means the dot graph contained the project itself, so the project
                // counts as resolved and the lock-file fallback is skipped.
                if (depInfo.getIsModule()) {
                    proj.setResolved(true);
                }
            }
        }
        return dotProjId;
    }

    /**
     * Indicates if the current lib is the project itself, i.e has same name form as the project
     * @param libId the lib id
     * @param projId the project id
     * @return true in case it's a dep root lib
     */
    private boolean isProjRootLib(String libId, String projId) {
        List<String> splitProjId = new ArrayList<>();
        if (StringUtils.isNotEmpty(projId)) {
            splitProjId = Arrays.asList(projId.split(":"));
        }
        // An ID with fewer than three colon-separated parts cannot be compared, so the result is
        // false.
        if (splitProjId.size() < 3) {
            logger.warn("isProjRootLib - failed to parse the project id {}", projId);
        } else if (libId.equals(projId) ||
                // Example: "org:name_2.12:1.0.0" matches the project id "org:name:1.0.0"
                StringUtils.startsWith(libId, splitProjId.get(0) + ":" + splitProjId.get(1) + "_") &&
                        StringUtils.endsWith(libId, ":" + splitProjId.get(2))) {
            return true;
        }

        return false;
    }

    /**
     * Builds library object
     * @param id the lib id
     * @param scope the library scope
     * @param systemPath the lib systemPath (for unmanaged libs)
     * @param isProject is project library or no
     * @return the DependencyInfo object created based on the lib
     */
    private DependencyInfo libBuilder(String id, String scope, String systemPath, boolean isProject) {
        List<String> splitId = Arrays.asList(id.split(":"));
        DependencyInfo lib = new DependencyInfo();
        lib.setGroupId(splitId.get(0));
        lib.setArtifactId(splitId.get(1));
        // Returning null here makes callers skip the library; both callers check for null before
        // storing it.
        if (lib.getGroupId().equals("org.scala-lang") && (lib.getArtifactId().equals("scala-library")
                || lib.getArtifactId().startsWith("scala3-library_"))) {
            // The Scala standard library is skipped
            return null;
        }

        lib.setVersion(splitId.get(2));
        lib.setDependencyType(DependencyType.MAVEN);
        lib.setIsModule(isProject);
        lib.setSystemPath(systemPath);
        lib.setDependencyFile(manifest);
        DependencyInfoUtils.calcAndSetAdditionalSha1ForJava(lib);
        if (StringUtils.isNotEmpty(scope)) {
            // "optional" is recorded as a flag and not as a scope.
            if (scope.equalsIgnoreCase("optional")) {
                lib.setOptional(true);
            } else {
                lib.setScope(scope);
            }
        }
        return lib;
    }

    /**
     * Matches libs evictions, replaces each evicted child with the lib that evicted it
     * @param tree the hierarchy tree instance
     * @param evicted the evicted libs map
     */
    private void updatingEvictedChildren(Map<String, Set<String>> tree, Map<String, String> evicted) {
        for (Set<String> children : tree.values()) {
            // A list copy allows replacing elements by index; if two children collapse to the same
            // evictor, re-adding them to the set removes the duplicate.
            LinkedList<String> childrenList = new LinkedList<>(children);
            for (int i = 0; i < childrenList.size(); i++) {
                String child = childrenList.get(i);
                if (evicted.containsKey(child)) {
                    childrenList.set(i, evicted.get(child));
                }
            }
            children.clear();
            children.addAll(childrenList);
        }
    }

    /**
     * Enriches the hierarchy collected during the generation of the dot files flow with the sha1's found in the lock files
     * For cases the dot generation flows didn't succeed - generates the libraries list from the lock files
     */
    private void enrichFromLock() {
        for (String projName : projects.keySet()) {
            SbtProj proj = projects.get(projName);
            if (proj.getLock() == null) {
                continue;
            }
            // The fallback runs only when no dot graph marked the project as resolved, but the
            // sha1 enrichment below runs in both cases.
            if (!proj.isResolved()) {
                flatLibsFromLockFallback(projName, proj);
            }
            logger.debug("Adding sha1 to the libraries of the {} project from the lock file", projName);
            for (SbtDependency dep : proj.getLock().getDependencies()) {
                // Lock entries are matched by "org:name:version", the same key form used for the
                // libraries taken from the dot files.
                String id = dep.getOrg() + ":" + dep.getName() + ":" + dep.getVersion();
                if (proj.getLibs().containsKey(id)) {
                    DependencyInfo lib = proj.getLibs().get(id);
                    if (!dep.getArtifacts().isEmpty()) {
                        String sha1 = dep.getArtifacts().get(0).getHash();
                        if (StringUtils.isNotEmpty(sha1)) {
                            // The lock file stores hashes as "sha1:<hex>"; the prefix is removed
                            // so only the hex digest is set.
                            lib.setSha1(StringUtils.removeStart(sha1, "sha1:"));
                        }
                    }
                }
            }
        }
    }

    /**
     * Generates the libraries list from the lock files
     * @param projName the relevant project name
     * @param proj the SbtProj instance
     */
    private void flatLibsFromLockFallback(String projName, SbtProj proj) {
        logger.debug("SbtDependencyResolver - flatLibsFromLockFallback - START - {}", projName);
        proj.getRes().put("fallback", "Primary resolution failed, fallback is used for *" + projName +
                "* project: returns dependencies as flat list with no dependency hierarchy.");

        if (StringUtils.isEmpty(proj.getId())) {
            proj.getRes().put(ID_CMD, "");
            // With no known ID, a placeholder "name:name:0.0.0" is used so libBuilder can still
            // split the ID into three parts; the empty ID_CMD entry makes calculateFailedCommands
            // report the projectID command.
            proj.setId(projName + ":" + projName + ":" + "0.0.0");
        }
        proj.getLibs().put(proj.getId(), libBuilder(proj.getId(), "", proj.getBom(), true));
        proj.getTree().putIfAbsent(proj.getId(), new HashSet<>());
        for (SbtDependency dep : proj.getLock().getDependencies()) {
            // A lock file with at least one dependency marks the project as resolved, even if
            // every entry is filtered out by scope.
            proj.setResolved(true);
            // Lock configurations are lowercase, so the selected scope names are lowercased before
            // comparing; an entry with none of the selected scopes is skipped.
            if (Arrays.stream(sbtIncludedScopes).map(String::toLowerCase).noneMatch(dep.getConfigurations()::contains)) {
                continue;
            }

            String scope = !dep.getConfigurations().isEmpty() ? dep.getConfigurations().get(0) : "";
            String id = dep.getOrg() + ":" + dep.getName() + ":" + dep.getVersion();
            DependencyInfo depInfo = libBuilder(id, scope, "", false);
            if (depInfo == null) {
                continue;
            }

            proj.getLibs().put(id, depInfo);
            proj.getTree().putIfAbsent(proj.getId(), new HashSet<>());
            proj.getTree().get(proj.getId()).add(id);
        }

        projects.put(projName, proj);
        logger.debug("SbtDependencyResolver - flatLibsFromLockFallback - END - {}", projName);
    }

    /**
     * Builds agent projects info based in the libraries collected on the singleManifestOperation flow
     * @return a map of the projects and their manifest files
     */
    private Map<AgentProjectInfo, Path> createScanResults() {
        Map<AgentProjectInfo, Path> results = new HashMap<>();
        List<DependencyInfo> aggregatedLibs = new ArrayList<>();
        boolean someSucceeded = false;
        for (String projName : projects.keySet()) {
            SbtProj proj = projects.get(projName);
            if (!proj.isResolved()) {
                continue;
            }

            someSucceeded = true;
            // In aggregate mode the walk starts at the project node itself; otherwise it starts at
            // the project's direct children, and the project module node is left out.
            Set<String> directs = new HashSet<>(sbtAggregateModules ? Collections.singletonList(proj.getId()) : proj.getTree().get(proj.getId()));
            List<DependencyInfo> libsTree = (List<DependencyInfo>) DependencyInfoUtils.buildHierarchyTreeDeduped(directs, proj.getTree(), proj.getLibs());
            if (sbtAggregateModules) {
                aggregatedLibs.addAll(libsTree);
            } else {
                AgentProjectInfo projectInfo = sbtUtils.createProjectInfo(libsTree, sbtUtils.getProjCoordinates(projName));
                results.put(projectInfo, Paths.get(manifest));
            }
        }
        addFailuresToScaRes(someSucceeded);
        // The failures are reported first, so the errors are recorded even when null is returned.
        if (!someSucceeded) { // If nothing was parsed - don't add a module with no libs to the ui
            return null;
        }
        if (sbtAggregateModules) {
            AgentProjectInfo projectInfo = sbtUtils.createProjectInfo(aggregatedLibs, sbtUtils.getRootCoordinates());
            results.put(projectInfo, Paths.get(manifest));
        }

        return results;
    }

    /**
     * In case of failures / issues generating the libs - adds info regarding this issue to the scaRes
     * So it will appear as module level error / resolution
     * @param someSucceeded is any of the projects was resolved successfully
     */
    private void addFailuresToScaRes(boolean someSucceeded) {
        // Failures count as errors only when no project in the manifest resolved; otherwise they
        // are warnings, and for a project that resolved anyway they are info.
        LevelEnum level = someSucceeded ? LevelEnum.WARN : LevelEnum.ERROR;
        if (!unsupportedScopes.isEmpty()) {
            scaRes.addProjRes(manifest, "sbt", LevelEnum.WARN, ResTypeEnum.UNSUPPORTED_CONFIGURATION,
                    "The following configurations (\"scopes\") are not supported by the SBT resolver: [*" +
                    String.join("*, *", unsupportedScopes) + "*]<br>Supported configurations: [*" +
                    String.join("*, *", supportedScopes) + "*]");
        }
        for (String projName : projects.keySet()) {
            SbtProj proj = projects.get(projName);
            List<String> failedCommands = calculateFailedCommands(proj, projName);
            if (!failedCommands.isEmpty()) {
                scaRes.addProjRes(manifest, "sbt", proj.isResolved() ? LevelEnum.INFO : level, ResTypeEnum.CMD_EXECUTE,
                        "The following SBT commands failed to provide the expected information for project *" + projName +
                        "*: [*" + String.join("*, *", failedCommands) + "*]", true);
            }
            for (Pair<String, ResTypeEnum> resType : Arrays.asList(
                    new Pair<>("project", ResTypeEnum.FILE_SYSTEM), new Pair<>("mend-plugins.sbt", ResTypeEnum.FILE_SYSTEM),
                    new Pair<>("parsing.", ResTypeEnum.FILE_PARSING), new Pair<>("fallback", ResTypeEnum.FALLBACK_USED))) {
                Map<String, String> res = proj.getRes();
                if (res.containsKey(resType.getKey())) {
                    scaRes.addProjRes(manifest, "sbt", LevelEnum.INFO, resType.getValue(), res.get(resType.getKey()), true);
                }
            }
            if (!proj.getMissing().isEmpty()) {
                scaRes.addProjRes(manifest, "sbt", LevelEnum.WARN, ResTypeEnum.MISSING_DEPS,
                        "The following dependency IDs in the *" + projName + "* project graph are invalid:<br>[*" +
                                String.join("*, *", proj.getMissing()) + "*]", true);
            }
            if (proj.getRes().containsKey("parsinglockFile")) {
                scaRes.addProjRes(manifest, "sbt", proj.isResolved() ? LevelEnum.INFO : level, ResTypeEnum.FILE_PARSING, proj.getRes().get("parsinglockFile"), true);
            } else if (proj.getRes().containsKey("parsing.") && proj.getLock() == null && !proj.isResolved()) {
                scaRes.addProjRes(manifest, "sbt", level, ResTypeEnum.FILE_PARSING,
                        "Fallback could not be used for *" + projName + "* project, no lock file exists.", true);
            }
        }
    }

    /**
     * Calculates the commands which should be existing based on the existing info for a project
     * @param proj the SbtProj instance
     * @param projName the project name
     * @return list of the relevant commands
     */
    private List<String> calculateFailedCommands(SbtProj proj, String projName) {
        List<String> failedCommands = new ArrayList<>();
        // A blank ID_CMD entry means the ID came from the fallback placeholder, so projectID is
        // reported as failed instead of the later commands.
        if (!StringUtils.isEmpty(proj.getId()) && !proj.getRes().containsKey(ID_CMD)) {
            if (StringUtils.isEmpty(proj.getDir())) {
                failedCommands.add(DIR_CMD);
            } else if (StringUtils.isEmpty(proj.getSbtVer())) {
                failedCommands.add(VER_CMD);
            }
        } else {
            failedCommands.add(ID_CMD);
        }
        if (StringUtils.isNotEmpty(proj.getId()) && !proj.getRes().containsKey(ID_CMD)) {
            // A dot path was registered but no file was parsed, so dependencyDot failed; without a
            // registered path, dependencyDotFile is blamed as well.
            if (dotToProj.containsValue(projName) && !proj.isDotExists()) {
                failedCommands.add(DOT_CMD);
            } else if (!dotToProj.containsValue(projName)) {
                failedCommands.add(DOT_FILE_CMD + " And/or" + DOT_CMD);
            } else if (proj.getRes().containsKey("missinglockFile")) {
                failedCommands.add(LOCK_CMD);
            }
        }
        return failedCommands;
    }

    @Override
    public Collection<String> getExcludesOfManifestScan() {
        return Collections.emptyList();
    }

    @Override
    public DependencyType getDependencyType() {
        return DependencyType.MAVEN;
    }

    @Override
    public String getDependencyTypeName() {
        return "sbt".toUpperCase();
    }

    @Override
    public String[] getBomPattern() {
        return new String[]{"**/*.sbt"};
    }

    @Override
    public Collection<String> getManifestFiles() {
        return Collections.singletonList(".sbt");
    }

    @Override
    protected Collection<String> getLanguageExcludes() {
        return Collections.emptyList();
    }

    @Override
    public List<String> getSourceFileExtensions() {
        return Arrays.asList(".scala", ".sbt");
    }

    @Override
    public boolean isPackageManagerInstalled(String rootDirectory) {
        try (Stream<Path> stream = Files.walk(Paths.get(rootDirectory).toAbsolutePath())) {
            // Only the first .sbt file found is used to choose the directory in which the base
            // class checks for sbt.
            Path first = stream.filter(file -> file.getFileName().toString().endsWith(".sbt")).iterator().next();
            return super.isPackageManagerInstalled(first.getParent().toString());
        } catch (Exception e) {
            logger.warn("isPackageManagerInstalled - failed to find the sbt file under: {} - {}", rootDirectory, e.getMessage());
        }

        // Any failure, including having no .sbt file at all, is logged and treated as installed so
        // resolution still goes ahead.
        return true;
    }

    @Override
    public String[] getValidateCommandParams() {
        return new String[]{"sbt", VER_CMD};
    }

    @Override
    public Collection<String> getRecommendationIncludes() {
        return Collections.emptyList();
    }

    @Override
    public void recommendationHandler(Set<String> filesSet, Map<String, Object> params) {
        
    }

    @Override
    protected Map<String, Set<String>> rearrangeTopFolders(Set<String> allBoms) {
        return null;
    }
}
