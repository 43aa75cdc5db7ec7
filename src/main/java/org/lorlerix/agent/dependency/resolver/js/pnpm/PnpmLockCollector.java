/*
 * Builds npm-style dependency trees for pnpm projects from their pnpm-lock.yaml. For each
 * package.json with a lock file beside it, a PnpmResolver parses the lock. The resolver is kept in
 * a field that the later private steps read, so collectDependencies must run before them. Locked
 * packages become a flat map keyed by name and version plus a child map, are optionally enriched
 * with SHA-1 data by way of pnpm ls, and are then assembled into a deduplicated hierarchy. When
 * the JSON form of pnpm ls is unavailable, registry URLs are built for the hashing downloader, and
 * the parseable form of pnpm ls fills in missing system paths.
 */
package org.lorlerix.agent.dependency.resolver.js.pnpm;

import java.io.File;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.lorlerix.agent.api.model.AgentProjectInfo;
import org.lorlerix.agent.api.model.DependencyInfo;
import org.lorlerix.agent.dependency.resolver.js.JsDownloader;
import org.lorlerix.agent.dependency.resolver.js.JsUtils;
import org.lorlerix.agent.dependency.resolver.js.npm.AbstractJsCollector;
import org.lorlerix.agent.dependency.resolver.js.npm.dto.NpmPackageJson;
import org.lorlerix.agent.dependency.resolver.js.pnpm.dto.PnpmDependency;
import org.lorlerix.agent.dependency.resolver.js.pnpm.dto.PnpmLsJson;
import org.lorlerix.agent.utils.DependencyInfoUtils;
import org.lorlerix.utils.OsUtils;
import org.lorlerix.utils.command.Command;
import org.lorlerix.utils.logger.LoggerFactory;

public class PnpmLockCollector extends AbstractJsCollector {

    private final Logger logger = LoggerFactory.getLogger(PnpmLockCollector.class);
    private final JsDownloader downloader;

    /**
     * Replaced on every collectDependencies call. The tree-building methods below all read
     * whichever resolver was set last.
     */
    private PnpmResolver lockResolver;

    public PnpmLockCollector(Map<String, Object> properties, JsDownloader downloader) {
        super(properties);
        this.downloader = downloader;
    }

    /**
     * Returns one project per package.json that has a pnpm-lock.yaml in the same folder, mapped to
     * that package.json path. A project is still added when resolution throws or finds nothing,
     * with an empty dependency list. Folders without a lock file are left out entirely.
     */
    public Map<AgentProjectInfo, Path> collect(Set<String> dependencyFiles, Logger quickModeLogger) {
        logger.debug("PnpmLockCollector - Start");
        Map<AgentProjectInfo, Path> result = new HashMap<>();
        for (String packageJson : dependencyFiles) {
            AgentProjectInfo projectInfo = new AgentProjectInfo();
            String parentFolder = new File(packageJson).getParent();
            Path lockPath = Paths.get(parentFolder, "pnpm-lock.yaml");
            if (!lockPath.toFile().exists()) {
                logger.debug("PnpmLockCollector - No {} detected under {}, skipping", "pnpm-lock.yaml", parentFolder);
                continue;
            }
            List<DependencyInfo> dependencies = null;
            try {
                dependencies = collectDependencies(parentFolder, lockPath.toString());
            } catch (Exception e) {
                quickModeLogger.warn("PnpmLockCollector - Errors occurred during pnpm resolution");
                logger.warn("PnpmLockCollector - Failed to run pnpm resolution", e);
            }
            if (dependencies != null && !dependencies.isEmpty()) {
                projectInfo.getDependencies().addAll(dependencies);
            } else {
                logger.debug("PnpmLockCollector - Didn't find dependencies for {}", lockPath);
            }
            result.put(projectInfo, Paths.get(packageJson));
        }
        // An empty map means no package.json had a lock file beside it, and this is reported on
        // the quick-mode logger the same way as a failure.
        if (result.size() == 0) {
            quickModeLogger.warn("PnpmLockCollector - Errors occurred during pnpm resolution");
        }
        logger.debug("PnpmLockCollector - End");
        return result;
    }


    /**
     * Returns null when the lock file cannot be parsed. The caller treats that the same as finding
     * no dependencies.
     */
    public List<DependencyInfo> collectDependencies(String topFolder, String lockPath) {
        logger.debug("PnpmLockCollector - Collecting pnpm dependencies");
        logger.info("Resolving file: {}", lockPath);
        this.lockResolver = new PnpmResolver(lockPath, this.includeDevDependencies);
        if (lockResolver.isFailedToParse()) {
            logger.error("PnpmLockParser - Errors occurred while parsing {}", lockPath);
            return null;
        }
        return resolveDependencyTree(topFolder);
    }

    private List<DependencyInfo> resolveDependencyTree(String topFolder) {
        Map<String, Set<String>> dep2children = new HashMap<>();
        Map<String, DependencyInfo> flatDeps = new HashMap<>();
        Set<String> directDeps = lockResolver.getDirects();
        enrichDeps(topFolder, dep2children, flatDeps);
        // SHA-1 enrichment is needed only when dependencies are not identified by name and version
        // alone. It is possible only when the resolver found a virtual store of installed
        // packages.
        if (!this.identifyByNameAndVersion && !lockResolver.missingVirtualStore()) {
            logger.debug("PnpmLockCollector - Trying to fetch dependencies for sha1 calculation");
            enrichWithLS(topFolder, flatDeps);
        }
        logger.debug("PnpmLockCollector - Building dependency tree");
        Collection<DependencyInfo> deps = DependencyInfoUtils.buildHierarchyTreeDeduped(directDeps, dep2children, flatDeps);
        List<DependencyInfo> result = new LinkedList<>(deps);
        // Deduplicated entries are stripped only when duplicate removal is on and impact analysis
        // is off.
        if (this.removeDuplicates && !this.enableImpactAnalysis) {
            JsUtils.removeDeduped(result);
        }
        return result;
    }

    /**
     * Each locked package becomes one entry under the key name-version (lodash 4.17.21 gives
     * lodash-4.17.21), holding its child set, system path and optional flag. Null entries are
     * skipped, and so are dev dependencies unless they are included. A later package with the same
     * name and version overwrites the earlier entry.
     */
    private void enrichDeps(String topFolder, Map<String, Set<String>> dep2children, Map<String, DependencyInfo> flatDeps) {
        for (Map.Entry<String, PnpmDependency> dep : lockResolver.getDeps2info().entrySet()) {
            if (dep.getValue() != null && (this.includeDevDependencies || !dep.getValue().isDevDependency())) {
                String depKey = dep.getValue().getName() + "-" + dep.getValue().getVersion();
                dep2children.put(depKey, dep.getValue().getChildrenSet());
                DependencyInfo di = JsUtils.createDependency(topFolder, dep.getValue().getVersion(), dep.getValue().getName());
                di.setSystemPath(dep.getValue().getSysPath());
                di.setOptional(dep.getValue().isOptionalDependency());
                flatDeps.put(depKey, di);
            }
        }
    }

    private void enrichWithLS(String topFolder, Map<String, DependencyInfo> flatDeps) {
        PnpmLsJson[] pnpmLsResult = lockResolver.parseLsCmd(topFolder, this.includeDevDependencies);
        // A null result means the JSON form of pnpm ls failed, so the fallback path is taken. An
        // empty array means the command ran but listed nothing, and no hashing is done.
        if (pnpmLsResult == null) {
            logger.debug("PnpmLockCollector - Failed to run pnpm ls with --json flag");
            lsCmdFallback(topFolder, this.includeDevDependencies, flatDeps);
            return;
        } else if (pnpmLsResult.length == 0) {
            logger.info("PnpmLockCollector - No dependencies were found in pnpm ls output");
            return;
        }
        Map<String, String> keyToResolved = new HashMap<>();

        // Every workspace's production, optional and dev groups are matched against the flat map
        // to gather a resolved location per key before any hashing starts.
        for (PnpmLsJson workspace : pnpmLsResult) {
            lockResolver.matchDepToResolvedLS(workspace.getDependencies(), keyToResolved, flatDeps);
            lockResolver.matchDepToResolvedLS(workspace.getOptionalDependencies(), keyToResolved, flatDeps);
            lockResolver.matchDepToResolvedLS(workspace.getDevDependencies(), keyToResolved, flatDeps);
        }

        JsUtils.enrichSha1Npm7(flatDeps, keyToResolved, this.downloader);
        // The queued hash jobs run only after every dependency has been queued.
        this.downloader.runSha1ThreadCollection();
    }


    /**
     * Queues a registry-derived tarball location for every flat dependency and runs the hashing.
     * It then uses pnpm ls --parseable only to fill in system paths that are still missing. If
     * that command fails, the hashes already collected still stand.
     */
    private void lsCmdFallback(String topFolder, boolean includeDevDependencies, Map<String, DependencyInfo> flatDeps) {
        flatDeps.values().forEach(this::enrichSha1PnpmFallback);
        this.downloader.runSha1ThreadCollection();

        logger.debug("PnpmLockParser - Running pnpm ls with --parseable flag");
        List<String> parseableOutput = runLsCmdParseable(topFolder, includeDevDependencies);
        if (parseableOutput == null) {
            logger.warn("PnpmLockParser - Failed to run pnpm ls with --parseable flag");
            return;
        }
        Map<String, String> lsMap = parsePnpmLsOutput(parseableOutput);
        addMissingSysPathsFallback(lsMap, flatDeps);
    }

    private void addMissingSysPathsFallback(Map<String, String> lsMap, Map<String, DependencyInfo> flatDeps) {
        for (Map.Entry<String, DependencyInfo> entry : flatDeps.entrySet()) {
            if (entry.getValue().getSystemPath() == null) {
                // lsMap keys have the form name-version.tgz, so only dependencies whose artifact
                // id has that form receive a path here.
                String path = lsMap.get(entry.getValue().getArtifactId());
                if (path != null) {
                    logger.debug("PnpmLockParser - Adding missing system path for {}", entry.getKey());
                    entry.getValue().setSystemPath(path);
                }
            }
        }
    }

    private void enrichSha1PnpmFallback(DependencyInfo dep) {
        NpmPackageJson pkg = new NpmPackageJson();
        pkg.setName(dep.getGroupId());
        pkg.setVersion(dep.getVersion());
        // A trailing slash is added when the registry lacks one, so the URL becomes
        // registry/name/version, with the name taken from the group id.
        String regURL = lockResolver.getDefaultRegistry().endsWith("/") ? lockResolver.getDefaultRegistry() : lockResolver.getDefaultRegistry() + "/";
        pkg.setResolved(regURL + dep.getGroupId() + "/" + dep.getVersion());
        this.downloader.addToSha1ThreadsCollection(dep, pkg);

    }

    private List<String> runLsCmdParseable(String topFolder, boolean includeDevDependencies) {
        try {
            // On Windows the pnpm.cmd shim is run. The listing goes ten levels deep with --long
            // and --parseable, and --prod is added to leave dev dependencies out.
            String baseCmd = OsUtils.isWindows() ? "pnpm.cmd" : "pnpm";
            String prodFlag = "--prod";

            Command pnpmLsCmd = new Command(topFolder, baseCmd, "ls", "--depth", "10", "--long", "--parseable");
            if (!includeDevDependencies) {
                pnpmLsCmd.addArgs(prodFlag);
            }
            pnpmLsCmd.setPrintOutput(false);
            pnpmLsCmd.execute();
            // A process error or any exception gives null, which lsCmdFallback treats as no
            // output.
            if (pnpmLsCmd.isErrorInProcess()) {
                logger.warn("PnpmLockParser - Please check connectivity and pnpm installation");
                return null;
            }

            logger.debug("PnpmLockParser - pnpm ls --parseable returned {} lines", pnpmLsCmd.getOutputLines().size());
            return pnpmLsCmd.getOutputLines();
        } catch (Exception e) {
            logger.error("PnpmLockParser - Failed to run pnpm ls with --parseable flag: {}", e.getMessage());
            return null;
        }

    }

    private Map<String, String> parsePnpmLsOutput(List<String> output) {
        Map<String, String> result = new HashMap<>();
        for (String line : output) {
            String[] parts = line.split(":", 2);
            if (line.endsWith(":PRIVATE")) {
                logger.debug("parsePnpmLsOutput - Skipping private package: {}", line);
                continue;
            }

            if (parts.length != 2) {
                logger.debug("parsePnpmLsOutput - Skipping invalid line: {}", line);
                continue;
            }

            String path = parts[0];
            String packageInfo = parts[1];
            int lastAtIndex = packageInfo.lastIndexOf('@');

            if (lastAtIndex != -1) {
                String name = packageInfo.substring(0, lastAtIndex);
                String version = packageInfo.substring(lastAtIndex + 1);
                String key = name + "-" + version + ".tgz";
                result.put(key, path);
            }
        }
        return result;
    }


}
