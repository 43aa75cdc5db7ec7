/*
 * Resolves npm dependencies by running "npm ls --all --json --long" in each main manifest's folder
 * and turning its JSON tree into DependencyInfo hierarchies keyed by install path. collect drives
 * the flow: optional pre-steps first, then the npm ls attempt per manifest, the inherited
 * npmFsCollector when that attempt returns null, optional additional dependencies, sha1 enrichment
 * and project creation. State is shared across calls: npmLsFailureStatus is reset on every
 * resolution, and removeDuplicates, once set to false for impact analysis, stays false for later
 * manifests. Problems are recorded in ScaRes. When npm.failOnNpmLsErrors is true, real "npm ERR!"
 * lines end the process through SystemExit.
 */
package org.lorlerix.agent.dependency.resolver.js.npm;

import java.io.File;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.lorlerix.agent.api.model.AgentProjectInfo;
import org.lorlerix.agent.api.model.ChecksumType;
import org.lorlerix.agent.api.model.DependencyInfo;
import org.lorlerix.agent.api.model.DependencyType;
import org.lorlerix.agent.dependency.resolver.js.JsDownloader;
import org.lorlerix.agent.dependency.resolver.js.JsUtils;
import org.lorlerix.agent.dependency.resolver.js.npm.dto.NpmLsJson;
import org.lorlerix.agent.utils.DependencyInfoUtils;
import org.lorlerix.termination.SystemExit;
import org.lorlerix.termination.SystemExitLogLevel;
import org.lorlerix.utils.OsUtils;
import org.lorlerix.utils.StatusCode;
import org.lorlerix.utils.command.Command;
import org.lorlerix.utils.logger.LoggerFactory;
import org.lorlerix.utils.scaResults.ScaRes;
import org.lorlerix.utils.scaResults.dto.CmdRes;
import org.lorlerix.utils.scaResults.enums.LevelEnum;
import org.lorlerix.utils.scaResults.enums.ResTypeEnum;

public class NpmLsCollector extends AbstractJsCollector {

    private final Logger logger = LoggerFactory.getLogger(NpmLsCollector.class);

    public static final String LS_COMMAND = "ls";
    public static final String LS_PARAMETER_JSON = "--json";
    private static final String LS_PARAMETER_LONG = "--long";
    private static final String LS_ALL = "--all";
    // process command
    protected static final String NPM_COMMAND = OsUtils.isWindows() ? "npm.cmd" : "npm";
    protected static final String IGNORE_SCRIPTS = "--ignore-scripts";
    /**
     * Appended only when dev dependencies are excluded, so npm ls lists production dependencies
     * only.
     */
    private static final String LS_ONLY_PROD_ARGUMENT = "--only=prod";
    // fields
    protected boolean ignoreNpmLsErrors;
    protected boolean npmLsFailureStatus;
    /**
     * Tri-state flag: null when npm.failOnNpmLsErrors is absent or false, and true only when it is
     * true.
     */
    private Boolean failOnNpmLsErrors;
    private final JsDownloader downloader;
    private final boolean resolveAdditionalDeps;
    private final NpmAdditionalDependencies npmAdditionalDeps;
    private final ScaRes scaRes;

    /**
     * npm.failOnNpmLsErrors overrides npm.ignoreNpmLsErrors. True gives ignore=false and
     * fail=true. False gives ignore=true and leaves fail null. When it is absent, the ignore flag
     * comes from its own key. npm.resolveAdditionalDependencies and npm.ignoreNpmLsErrors must be
     * present, because they are unboxed directly.
     */
    public NpmLsCollector(Map<String, Object> properties, JsDownloader downloader) {
        super(properties);
        resolveAdditionalDeps = (boolean) properties.get("npm.resolveAdditionalDependencies");
        npmAdditionalDeps = new NpmAdditionalDependencies(properties);
        this.downloader = downloader;
        ignoreNpmLsErrors = (boolean) properties.get("npm.ignoreNpmLsErrors");
        Boolean ignoreWarnings = (Boolean) properties.get("npm.failOnNpmLsErrors");
        if (ignoreWarnings != null) {
            if (ignoreWarnings) {
                ignoreNpmLsErrors = false;
                failOnNpmLsErrors = true;
            } else {
                ignoreNpmLsErrors = true;
            }
        }
        npmLsFailureStatus = false;
        this.scaRes = ScaRes.getInstance();
    }

    public Map<AgentProjectInfo, Path> collect(Set<String> dependencyFiles, boolean isEnabledImpactAnalysis) {
        logger.debug("JSDependencyResolver - npmLsResolution - Start");
        Map<AgentProjectInfo, Path> projects = new HashMap<>();
        Set<String> mainPackageJsons = extractMainPackageJsons(dependencyFiles);

        // Pre-steps run once for all main manifests before any resolution. A failure is passed to
        // the fail-level handler rather than stopping the loop here.
        if (runPreStep) {
            boolean success = runPreSteps(mainPackageJsons);
            if (!success) {
                failErrorLevelHandler.handleFailErrorLevel("npm.runPreStep = true, but the pre-step failed", logger, "preStep",
                        isEnabledImpactAnalysis);
            }
        }

        for (String packageJson : mainPackageJsons) {
            logger.debug("Resolving file: {}", packageJson);
            File jsonFile = new File(packageJson);
            List<DependencyInfo> dependencies = collectDependencies(packageJson, jsonFile.getParent(), isEnabledImpactAnalysis);
            // A null result from npm ls triggers the node_modules walk. rootManifest is set first
            // so that the fallback notice names this manifest.
            if (dependencies == null) {
                logger.debug("npm ls resolution failed, running npm node_modules file system resolution");
                npmFsCollector.setRootManifest(packageJson);
                dependencies = npmFsCollector.collectDependencies(packageJson, jsonFile.getParent());
            }
            if (dependencies == null) {
                logger.debug("npm node_modules file system resolution failed");
            }
            // Additional dependencies can create a list even when both resolutions failed, so such
            // a manifest can still yield a project.
            if (resolveAdditionalDeps) {
                List<DependencyInfo> dependencyInfos = npmAdditionalDeps.collect(jsonFile, packageJson);
                if (!dependencyInfos.isEmpty()) {
                    if (dependencies == null) {
                        dependencies = new LinkedList<>();
                    }
                    dependencies.addAll(dependencyInfos);
                }
            }
            // A manifest that yields nothing at all is skipped without a project.
            if (dependencies == null) {
                continue;
            }
            downloader.enrichSha1(dependencies);
            projects.putAll(JsUtils.createProject(dependencies, jsonFile));
        }
        logger.debug("JSDependencyResolver - npmLsResolution - End");
        return projects;
    }

    /**
     * Returns null when npm ls output could not be used. Both an exception and a null result are
     * passed to the fail-level handler, so the exception path calls it twice.
     */
    public List<DependencyInfo> collectDependencies(String packageJson, String topFolder, boolean enabledImpactAnalysis) {
        logger.debug("NpmLsCollector - collectDependencies - Start {}", topFolder);
        List<DependencyInfo> dependencies = null;

        // This changes shared collector state, so deduplication stays off for every later call on
        // this instance.
        if (enabledImpactAnalysis) {
            removeDuplicates = false;
        }
        // Reset so that a failure on an earlier manifest does not carry over to this one.
        npmLsFailureStatus = false;
        Command npmLsResult = executeNpmLs(packageJson, topFolder);

        try {
            dependencies = parseResultsAndCollectDeps(packageJson, topFolder, npmLsResult);
        } catch (Exception e) {
            npmLsFailureStatus = true;
            logger.debug("Error: ", e);
            String errorMsg = "Failed to get dependencies after running '" + StringUtils.join(npmLsResult.getArgs(), " ")
                    + "' on '" + topFolder + "', error : " + e.getMessage();
            scaRes.addProjRes(packageJson, "npm", LevelEnum.INFO, ResTypeEnum.EXCEPTION, errorMsg, true);
            failErrorLevelHandler.handleFailErrorLevel(errorMsg, logger, "error", enabledImpactAnalysis);
        }
        if (dependencies == null) {
            logger.debug("NpmLsCollector - collectDependencies - End, Failed");
            failErrorLevelHandler.handleFailErrorLevel("npm.resolveDependencies = true, but there was an error in " +
                    "'npm ls' command", logger, "error", enabledImpactAnalysis);
        }
        logger.debug("NpmLsCollector - collectDependencies - End");

        return dependencies;
    }

    /**
     * Runs npm in topFolder with, for example, "npm ls --all --json --long --only=prod" when dev
     * dependencies are excluded. The Command is returned so that its output file, arguments and
     * error lines can be read afterwards.
     */
    private Command executeNpmLs(String packageJson, String topFolder) {
        Command npmLsCmd = new Command(topFolder, NPM_COMMAND, LS_COMMAND, LS_ALL, LS_PARAMETER_JSON, LS_PARAMETER_LONG);

        if (!includeDevDependencies) {
            npmLsCmd.addArgs(LS_ONLY_PROD_ARGUMENT);
        }
        String args = StringUtils.join(npmLsCmd.getArgs(), " ");
        logger.debug("Trying to collect dependencies via {}", args);
        // The CmdRes record is attached only when failing on npm ls errors is not requested.
        if (failOnNpmLsErrors == null || !failOnNpmLsErrors) {
            npmLsCmd.setCmdRes(new CmdRes("npm", packageJson, true));
        }
        npmLsCmd.setPrintOutput(false);
        npmLsCmd.execute();
        return npmLsCmd;
    }

    /**
     * Output is used only when validation passed or errors are ignored. For example, success=false
     * with ignoreNpmLsErrors=true leaves npmLsFailureStatus false, and parsing goes ahead.
     */
    private List<DependencyInfo> parseResultsAndCollectDeps(String packageJson, String topFolder, Command npmLsResult) {
        List<DependencyInfo> dependencies = null;
        NpmLsJson npmLsJson = JsUtils.parseLsOutput(npmLsResult.getOutputFile(), NpmLsJson.class);
        boolean success = validateNpmLsErrors(npmLsJson, packageJson, topFolder, npmLsResult);
        npmLsFailureStatus = !success && !ignoreNpmLsErrors;
        if (npmLsJson != null && !npmLsJson.isEmptyObject() && !npmLsFailureStatus) {
            logger.debug("'npm ls' output is not empty");
            // Every dependency is tied to the absolute path of the package.json in topFolder.
            String pathToPackageJson = new File(topFolder, "package.json").getAbsolutePath();
            dependencies = getNpmLsJsonDependencies(npmLsJson, pathToPackageJson);
        }
        // On failure, the warning suggests an install command, such as "npm install
        // --ignore-scripts" when scripts are ignored. An INFO entry announces the fallback.
        if (dependencies == null) {
            String args = StringUtils.join(npmLsResult.getArgs(), " ");
            String installArgs = StringUtils.join(getInstallParams(), " ");
            logger.warn("Failed getting dependencies after running '{}', try running {} in {} folder", args, installArgs, topFolder);
            scaRes.addProjRes(packageJson, "npm", LevelEnum.INFO, ResTypeEnum.FILE_PARSING,
                    "Failed to parse 'npm ls' command output. Attempting the fallback resolution.", true);
        }
        return dependencies;
    }

    private String[] getInstallParams() {
        if (ignoreScripts) {
            return new String[]{NPM_COMMAND, "install", IGNORE_SCRIPTS};
        }
        return new String[]{NPM_COMMAND, "install"};
    }

    /**
     * Passes straight away when the JSON parsed and the process reported no error. Otherwise error
     * text is inspected only when failOnNpmLsErrors is true. Without that flag the result is
     * simply false.
     */
    private boolean validateNpmLsErrors(NpmLsJson npmLsJson, String packageJson, String rootDirectory, Command npmLsCmd) {
        boolean success = npmLsJson != null && !npmLsCmd.isErrorInProcess();
        if (success) {
            return true;
        }
        String args = StringUtils.join(npmLsCmd.getArgs(), " ");
        logger.error("Found error in {} command", args);
        if (failOnNpmLsErrors != null && failOnNpmLsErrors) {
            List<String> linesOfNpmLsJsonErrors = npmLsCmd.getErrorOutputLines();
            // If any stderr line begins with "{", the errors came as JSON. npm ls is then rerun
            // without --json and --long to get plain-text error lines to scan.
            boolean isNpm7 = linesOfNpmLsJsonErrors.stream().anyMatch(line -> line.startsWith("{"));
            if (isNpm7) {
                Command cmd = new Command(rootDirectory, NPM_COMMAND, LS_COMMAND, LS_ALL);
                if (!includeDevDependencies) {
                    cmd.addArgs(LS_ONLY_PROD_ARGUMENT);
                }
                args = StringUtils.join(cmd.getArgs(), " ");
                logger.debug("running '{}' to check errors", args);
                cmd.execute();
                linesOfNpmLsJsonErrors = cmd.getErrorOutputLines();
            }
            // With no error lines to inspect, this returns false without exiting.
            if (linesOfNpmLsJsonErrors == null || linesOfNpmLsJsonErrors.isEmpty()) {
                return success;
            }

            List<String> checkList = removeNpmWarningLines(linesOfNpmLsJsonErrors);
            // When only warnings, extraneous or peer-missing lines remain after filtering, the run
            // counts as successful.
            if (checkList.isEmpty()) {
                success = true;
            } else {
                String errMsg = "Errors found in 'npm ls' command, while flag npm.failOnNpmLsErrors is true. program will exit";
                scaRes.addProjRes(packageJson, "npm", LevelEnum.ERROR, ResTypeEnum.CMD_EXECUTE, errMsg);
                // A genuine npm error while failOnNpmLsErrors is set ends the program after the
                // error is recorded.
                SystemExit.exit(StatusCode.ERROR, errMsg, SystemExitLogLevel.INFO, true);
            }
        }
        return success;
    }


    // removes lines with warnings and extraneous warnings to exclude them from error search
    private List<String> removeNpmWarningLines(List<String> linesOfNpmLsJsonErrors) {
        // When the complete-log notice appears, the last two lines are dropped before filtering.
        boolean isNpmNew = linesOfNpmLsJsonErrors.stream().anyMatch(line -> line.startsWith("npm ERR! A complete log of this run"));
        if (isNpmNew) {
            linesOfNpmLsJsonErrors = linesOfNpmLsJsonErrors.subList(0, linesOfNpmLsJsonErrors.size() - 2);
        }
        return linesOfNpmLsJsonErrors.stream()
                .filter(line -> line.startsWith("npm ERR!") && !line.startsWith("npm ERR! code")
                        && !line.contains("npm ERR! extraneous:")
                        && !line.contains("npm ERR! peer dep missing:"))
                .collect(Collectors.toList());
    }

    private List<DependencyInfo> getNpmLsJsonDependencies(NpmLsJson npmLsJson, String bomFilePath) {
        List<DependencyInfo> dependencies = null;
        if (npmLsJson != null && !npmLsJson.isEmptyObject()) {
            dependencies = buildNpmLsTree(npmLsJson.getDependencies(), bomFilePath);
        }
        return dependencies;
    }

    /**
     * Nodes are keyed by install path, so a package reached through several parents becomes one
     * node. Direct dependencies keep npm's order through the LinkedHashSet.
     */
    private List<DependencyInfo> buildNpmLsTree(Map<String, NpmLsJson> npmLsDependencies, String bomFilePath) {
        Set<String> directDeps = npmLsDependencies.values().stream().map(NpmLsJson::getPath)
                .collect(Collectors.toCollection(LinkedHashSet::new));
        Map<String, Set<String>> keyToChildren = new HashMap<>();
        Map<String, DependencyInfo> keyToDependencyInfo = new HashMap<>();
        Map<String, String> keyToResolved = new HashMap<>();
        fetchChildrenAndInfo(keyToChildren, npmLsDependencies, keyToDependencyInfo, bomFilePath, keyToResolved);
        //add sha1 data
        enrichSha1NpmLs(keyToDependencyInfo, keyToResolved);

        Collection<DependencyInfo> result = DependencyInfoUtils.buildHierarchyTreeDeduped(directDeps, keyToChildren, keyToDependencyInfo);
        // This is the inherited flag, which collectDependencies forces to false under impact
        // analysis.
        if (removeDuplicates) {
            JsUtils.removeDeduped(result);
        }
        return new ArrayList<>(result);
    }

    private void enrichSha1NpmLs(Map<String, DependencyInfo> keyToDependencyInfo, Map<String, String> keyToResolved) {
        JsUtils.enrichSha1Npm7(keyToDependencyInfo, keyToResolved, downloader);
        downloader.runSha1ThreadCollection();
    }

    /**
     * Depth-first walk over the npm ls tree. A missing, peer-missing or nameless node is only
     * logged, and its whole subtree is skipped. The first visit of a path creates its
     * DependencyInfo. Later visits still overwrite its resolved URL and descend again. Leaf paths
     * get no children entry.
     */
    private void fetchChildrenAndInfo(Map<String, Set<String>> keyToChildren, Map<String, NpmLsJson> npmLsDependencies,
                                      Map<String, DependencyInfo> keyToDependencyInfo, String bomFilePath, Map<String, String> keyToResolved) {
        Set<NpmLsJson> dependencies = new LinkedHashSet<>(npmLsDependencies.values());
        for (NpmLsJson depValue : dependencies) {
            if (depValue.nameVersionAreNull() || depValue.getPeerMissing() != null || depValue.isMissing()) {
                String name = depValue.getName();
                if (depValue.isMissing()) {
                    logger.warn("Unmet dependency --> {}", name);
                } else if (depValue.getPeerMissing() != null) {
                    logger.warn("Unmet dependency --> peer missing {}", name);
                }
            } else {
                String depPath = depValue.getPath();
                keyToResolved.put(depPath, depValue.getResolved());
                Map<String, NpmLsJson> children = depValue.getDependencies();
                Set<String> childrenPaths = children.values().stream().map(NpmLsJson::getPath).collect(Collectors.toCollection(LinkedHashSet::new));
                // Repeated paths keep their first DependencyInfo and children set.
                if (!keyToChildren.containsKey(depPath)) {
                    if (!childrenPaths.isEmpty()) {
                        keyToChildren.put(depPath, childrenPaths);
                    }
                    DependencyInfo depInfo = createDependencyInfoObj(depValue, bomFilePath);
                    keyToDependencyInfo.put(depPath, depInfo);
                }
                fetchChildrenAndInfo(keyToChildren, children, keyToDependencyInfo, bomFilePath, keyToResolved);
            }
        }
    }

    /**
     * Builds the archive file name from name and version: name "a" with version "1.0.0" gives
     * "a-1.0.0.tgz". When npm reports a path, the system path is that directory's package.json
     * made absolute.
     */
    private DependencyInfo createDependencyInfoObj(NpmLsJson npmLsObj, String bomFilePath) {
        String depName = npmLsObj.getName();
        String depVersion = npmLsObj.getVersion();
        String fileName = MessageFormat.format("{0}-{1}.tgz", depName, depVersion);
        String path = npmLsObj.getPath();
        String sha1 = npmLsObj.getSha1();

        DependencyInfo depInfo = new DependencyInfo(depName, fileName, depVersion);
        depInfo.setFilename(fileName);
        depInfo.setDependencyFile(bomFilePath);
        depInfo.setDependencyType(DependencyType.NPM);
        depInfo.setOptional(npmLsObj.isOptional());
        if (path != null) {
            depInfo.setSystemPath(Paths.get(path, "package.json").toAbsolutePath().toString());
        }
        // The additional sha1 is set first. A non-empty sha1 from npm ls then replaces the primary
        // sha1, while an empty one leaves it unchanged.
        setAdditionalSha1(depInfo);
        if (StringUtils.isNotEmpty(sha1)) {
            depInfo.setSha1(sha1);
        }
        return depInfo;
    }

    /**
     * Computed from the lowercased group id and version, so both must be non-null. The same value
     * is stored as a field and as an ADDITIONAL_SHA1 checksum.
     */
    private void setAdditionalSha1(DependencyInfo depInfo) {
        String additionalSha1 = DependencyInfoUtils.calculateAdditionalSha1(depInfo.getGroupId().toLowerCase(),
                depInfo.getVersion().toLowerCase(), DependencyType.NPM);
        depInfo.setAdditionalSha1(additionalSha1);
        depInfo.addChecksum(ChecksumType.ADDITIONAL_SHA1, additionalSha1);
    }
}
