/*
 * Builds an npm dependency tree by walking the package.json files under node_modules instead of
 * running an npm command. The manifest overload reads the direct dependency names, records result
 * messages in the shared ScaRes singleton, and then hands off to the path-based overload. That
 * overload parses each nested package.json and keys it by its directory. It records which child
 * directories each package points to, adds sha1 data from node_modules/.package-lock.json when
 * that file exists, and builds a deduplicated hierarchy. setRootManifest and setGlobalPackages
 * should be called before collecting, because they choose which manifest a message is filed
 * against and whether failures count as WARN or ERROR.
 */
package org.lorlerix.agent.dependency.resolver.js.npm;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.lorlerix.agent.api.model.DependencyInfo;
import org.lorlerix.agent.dependency.resolver.js.JsDownloader;
import org.lorlerix.agent.dependency.resolver.js.JsUtils;
import org.lorlerix.agent.dependency.resolver.js.npm.dto.NpmLockJson;
import org.lorlerix.agent.dependency.resolver.js.npm.dto.NpmPackageJson;
import org.lorlerix.agent.dependency.resolver.js.npm.dto.PackageLockPackage;
import org.lorlerix.agent.utils.DependencyInfoUtils;
import org.lorlerix.utils.OsUtils;
import org.lorlerix.utils.files.FilesScanner;
import org.lorlerix.utils.files.FilesUtils;
import org.lorlerix.utils.logger.LoggerFactory;
import org.lorlerix.utils.scaResults.ScaRes;
import org.lorlerix.utils.scaResults.enums.LevelEnum;
import org.lorlerix.utils.scaResults.enums.ResTypeEnum;

public class NpmFsCollector {

    private final Logger logger = LoggerFactory.getLogger(NpmFsCollector.class);
    /**
     * Name of the hidden lockfile inside node_modules. Its "packages" map, keyed by install path,
     * supplies the resolved URL of each package for sha1 enrichment.
     */
    public static final String HIDDEN_NPM7_JSON = ".package-lock.json";
    private final boolean includeDevDependencies;
    private final boolean removeDuplicateDependencies;
    private final JsDownloader downloader;
    private final boolean enableImpactAnalysis;
    private final ScaRes scaRes;
    private String rootManifest;
    private boolean globalPackages;

    /**
     * All three property keys must be present with Boolean values, because casting a missing key
     * to primitive boolean fails on unboxing.
     */
    public NpmFsCollector(Map<String, Object> properties, JsDownloader downloader) {
        includeDevDependencies = (boolean) properties.get("npm.includeDevDependencies");
        removeDuplicateDependencies = (boolean) properties.get("npm.removeDuplicateDependencies");
        enableImpactAnalysis = (boolean) properties.get("enableImpactAnalysis");
        this.downloader = downloader;
        this.scaRes = ScaRes.getInstance();
    }

    /**
     * Returns null when the manifest cannot be read and an empty list when it declares no
     * dependencies. Callers can therefore tell failure apart from an empty project.
     */
    public List<DependencyInfo> collectDependencies(String packageJson, String topFolder) {
        logger.debug("NpmFsCollector - collectDependencies - START - {}", packageJson);
        File packageJsonFile = new File(packageJson);
        Set<String> directs = JsUtils.retrieveDirectDependencies(packageJsonFile, includeDevDependencies);

        // A null set means the manifest could not be parsed. For global packages this is only
        // reported as a warning.
        if (directs == null) {
            scaRes.addProjRes(packageJson, "npm",
                    globalPackages ? LevelEnum.WARN : LevelEnum.ERROR,
                    ResTypeEnum.FILE_PARSING,
                    "Invalid package.json file: " + packageJson);
            return null;
        }

        // Outside global mode this collector is reached as a fallback, so the fallback is logged
        // against rootManifest. That field must already be set.
        if (!globalPackages) {
            scaRes.addProjRes(rootManifest, "npm", LevelEnum.INFO,
                    ResTypeEnum.FALLBACK_USED,
                    "Primary resolution failed, fallback is used. Using *node_modules* folder for dependency resolution.", true);
        }

        if (directs.isEmpty()) {
            logger.debug("NpmFsCollector - collectDependencies - END - no dependencies found in {}", packageJson);
            return new LinkedList<>();
        } else {
            List<DependencyInfo> tree = collectDependencies(directs, packageJson, topFolder);
            logger.debug("NpmFsCollector - collectDependencies - END - {}", tree != null);
            return tree;
        }
    }

    /**
     * Returns null when topFolder has no node_modules directory. Otherwise it returns a list,
     * which may be empty.
     */
    public List<DependencyInfo> collectDependencies(Set<String> directs, String depFile, String topFolder) {
        logger.debug("NpmFsCollector - collectDependencies - START - {}", topFolder);
        if (!Files.exists(Paths.get(topFolder, "node_modules"))) {
            logger.debug("Could not find \"node_modules\" folder.");
            scaRes.addProjRes(globalPackages ? rootManifest : depFile, "npm",
                    globalPackages ? LevelEnum.WARN : LevelEnum.ERROR,
                    ResTypeEnum.FILE_NOT_FOUND,
                    "Could not find *node_modules* folder under *" + topFolder + "*",
                    !globalPackages);
            return null;
        }
        // Both maps share one key: the package directory relative to topFolder, for example
        // "node_modules/a/node_modules/b".
        Map<String, DependencyInfo> dependencyInfos = new HashMap<>();
        Map<String, Set<String>> dependencyToChildren = new HashMap<>();
        // Finds every package.json under any node_modules level, nested ones included. Each path
        // is joined to topFolder below.
        String[] nodeJsons = lookForNodeJsons(topFolder);

        // collect modules and their children relations based on node_modules dir structure
        Set<String> invalidLibs = new HashSet<>();
        for (String nodeJson : nodeJsons) {
            File jsonFullPath = new File(topFolder, nodeJson);
            NpmPackageJson parsedJson = JsUtils.parsePackageJson(jsonFullPath);
            // Unparsable or invalid manifests are skipped and collected, so that a single
            // aggregated warning can list them all.
            if (parsedJson == null || !parsedJson.isValid()) {
                invalidLibs.add(nodeJson);
                continue;
            }
            File jsonFile = new File(nodeJson);
            // The parent directory becomes the key. For example,
            // "node_modules/lodash/package.json" gives "node_modules/lodash", which matches the
            // child paths produced for parent packages.
            String dependencyPath = jsonFile.getParent();

            // create dependency object
            DependencyInfo dependency = JsUtils.createDependencyInfo(parsedJson, jsonFullPath);
            dependency.setDependencyFile(depFile);
            dependencyInfos.put(dependencyPath, dependency);

            // create a map from dependency to its dependencies
            Set<String> childrenPaths = JsUtils.findChildrenPaths(topFolder, parsedJson, dependencyPath);
            dependencyToChildren.put(dependencyPath, childrenPaths);
        }

        // One warning is reported per collection rather than one per broken file.
        if (!invalidLibs.isEmpty()) {
            scaRes.addProjRes(globalPackages ? rootManifest : depFile, "npm", LevelEnum.WARN, ResTypeEnum.INVALID_FILE,
                    "Failed to parse the following dependency files: " + invalidLibs);
        }

        // in npm7 extract sha1
        Path hiddenJson = Paths.get(topFolder, "node_modules", HIDDEN_NPM7_JSON);
        // Sha1 enrichment only happens when npm left the hidden lockfile. Without it, dependencies
        // keep whatever checksum createDependencyInfo set.
        if (Files.exists(hiddenJson)) {
            Map<String, String> keyToResolved = prepareDataForSha1Extraction(hiddenJson);
            JsUtils.enrichSha1Npm7(dependencyInfos, keyToResolved, downloader);
        }

        // build actual tree according to hierarchy levels
        Collection<DependencyInfo> dependencies = DependencyInfoUtils.buildHierarchyTreeDeduped(directs, dependencyToChildren, dependencyInfos);

        // Deduped entries are kept when impact analysis is on, even if removal is requested.
        if (removeDuplicateDependencies && !enableImpactAnalysis) {
            JsUtils.removeDeduped(dependencies);
        }

        if (dependencies.isEmpty()) {
            logger.debug("NpmFsCollector - collectDependencies - End, Empty Dependencies");
            return new LinkedList<>();
        } else {
            logger.debug("NpmFsCollector - collectDependencies - End, success");
            return new LinkedList<>(dependencies);
        }
    }

    /**
     * Maps each lockfile package key to its resolved URL. Keys pass through
     * Paths.get(...).toString() so their separators match the platform-style keys built from
     * File.getParent. On Windows, "node_modules/a" becomes "node_modules\a". A null URL becomes ""
     * because Collectors.toMap rejects null values.
     */
    private Map<String, String> prepareDataForSha1Extraction(Path hiddenJson) {
        Map<String, String> result = new HashMap<>();
        NpmLockJson npmLockJson = FilesUtils.mapFileToClass(hiddenJson.toFile(), NpmLockJson.class);
        Map<String, PackageLockPackage> packages = npmLockJson.getPackages();
        // A lockfile without a "packages" section yields an empty map, so no dependency is
        // enriched.
        if (packages != null) {
            result = packages.entrySet().stream().collect(
                    Collectors.toMap(entry -> Paths.get(entry.getKey()).
                            toString(),
                            packageEntry -> {
                                String resolved = packageEntry.getValue().getResolved();
                                if (resolved == null) {
                                    resolved = "";
                                }
                                return resolved;
                            }));
        }
        return result;
    }

    private String[] lookForNodeJsons(String topFolder) {
        FilesScanner fs = new FilesScanner();
        String[] includes = {"**/node_modules/**/package.json"};
        return fs.getDirectoryContentByFileWalker(topFolder, includes, new String[0],
                !OsUtils.isWindows(), false, false, false);
    }

    /**
     * Manifest that fallback and missing-folder messages are filed against.
     */
    public void setRootManifest(String rootManifest) {
        this.rootManifest = rootManifest;
    }

    /**
     * When true, failures are reported as WARN instead of ERROR, and the fallback notice is
     * skipped.
     */
    public void setGlobalPackages(boolean globalPackages) {
        this.globalPackages = globalPackages;
    }
}
