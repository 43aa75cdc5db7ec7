/*
 * Base class for JavaScript dependency collectors. The constructor reads the npm options from a
 * property map and builds a shared NpmFsCollector and the FailErrorLevelHandler instance.
 * Subclasses get runPreSteps, which runs "npm install" in the folder of each main package.json and
 * stops at the first failure. They also get an overridable extractMainPackageJsons, which drops
 * workspace member files from the dependency files.
 */
package org.lorlerix.agent.dependency.resolver.js.npm;

import java.io.File;
import java.nio.file.Paths;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.lorlerix.agent.dependency.resolver.js.JsDownloader;
import org.lorlerix.agent.dependency.resolver.js.JsUtils;
import org.lorlerix.termination.FailErrorLevelHandler;
import org.lorlerix.utils.command.Command;
import org.lorlerix.utils.logger.LoggerFactory;
import org.lorlerix.utils.scaResults.dto.CmdRes;

public abstract class AbstractJsCollector {

    private static final Logger logger = LoggerFactory.getLogger(AbstractJsCollector.class);

    protected boolean ignoreScripts;
    protected final NpmFsCollector npmFsCollector;
    protected final boolean includeDevDependencies;
    protected final boolean runPreStep;
    protected boolean removeDuplicates;
    protected final FailErrorLevelHandler failErrorLevelHandler;
    protected final boolean enableImpactAnalysis;
    protected final boolean identifyByNameAndVersion;

    protected AbstractJsCollector(Map<String, Object> properties) {
        // Each value is cast to Boolean and unboxed, so the map must hold all six keys with
        // Boolean values: a missing key throws NullPointerException and a value of another type
        // throws ClassCastException.
        includeDevDependencies = (Boolean) properties.get("npm.includeDevDependencies");
        removeDuplicates = (Boolean) properties.get("npm.removeDuplicateDependencies");
        ignoreScripts = (Boolean) properties.get("npm.ignoreScripts");
        runPreStep = (Boolean) properties.get("npm.runPreStep");
        enableImpactAnalysis = (Boolean) properties.get("enableImpactAnalysis");
        identifyByNameAndVersion = (Boolean) properties.get("npm.identifyByNameAndVersion");
        npmFsCollector = new NpmFsCollector(properties, JsDownloader.getInstance());
        failErrorLevelHandler = FailErrorLevelHandler.getInstance();
    }

    /**
     * Runs in the set's iteration order. It returns false as soon as one folder fails, so later
     * folders get no install, and it returns true for an empty set.
     */
    protected boolean runPreSteps(Set<String> mainPackageJsons) {
        logger.info("JsCollector - runPreSteps, Start");
        for (String json : mainPackageJsons) {
            File packageJsonFile = new File(json);
            // The pre-step runs in the directory that holds the package.json, not on the file
            // itself.
            boolean success = runJsPreStep(packageJsonFile.getParent());
            if (!success) {
                return false;
            }
        }
        return true;
    }

    /**
     * Default: every dependency file except those JsUtils.filterNpmWorkspaceBomFiles picks out
     * counts as a main package.json. The Lerna subclasses replace this with the lerna.json-driven
     * set.
     */
    protected Set<String> extractMainPackageJsons(Set<String> dependencyFiles) {
        Set<String> workspaces = JsUtils.filterNpmWorkspaceBomFiles(dependencyFiles);
        return JsUtils.removeWorkspaces(dependencyFiles, workspaces);
    }

    protected boolean runJsPreStep(String folder) {
        logger.info("Running pre-step on folder: {}", folder);
        Command cmd = new Command(folder, JsUtils.NPM_COMMAND,"install");
        if (ignoreScripts) {
            cmd.addArgs("--ignore-scripts");
        }
        // Output lines are not kept for this command.
        cmd.setSaveOutput(false);
        // When neither package-lock.json nor npm-shrinkwrap.json exists in the folder, the
        // command's append-failure flag is set; when a lock file is present, the flag is off.
        cmd.setAppendFailure(!packageLockFileExists(folder));
        // Results of this run are attributed to the folder's package.json under the "npm" label.
        cmd.setCmdRes(new CmdRes("npm", Paths.get(folder, "package.json").toString()));
        return cmd.execute();
    }

    private static boolean packageLockFileExists(String folder) {
        File packageLockFile = new File(folder, "package-lock.json");
        File shrinkwrapFile = new File(folder, "npm-shrinkwrap.json");
        return packageLockFile.exists() || shrinkwrapFile.exists();
    }
}
