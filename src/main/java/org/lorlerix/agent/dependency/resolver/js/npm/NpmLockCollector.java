/*
 * Resolves npm projects into dependency trees from their npm-shrinkwrap.json or package-lock.json,
 * falling back to a node_modules file-system collector and optionally appending additional
 * dependencies. collect walks each main package.json, and collectDependencies locates the lock
 * file for it. extractDependencies then parses that lock file and normalises every lockfile
 * version into one nested PackageLockDependency tree, converting the flat "packages" map of
 * version 2 and up. From that tree it builds a parent-to-children map and a DependencyInfo map,
 * both keyed by each module's relative node_modules path, and hands them with the direct module
 * paths to the deduplicating hierarchy builder. SHA-1 values are queued through the shared
 * JsDownloader, and per-manifest failures go to the ScaRes, Failures and Stats singletons while
 * the loop moves on.
 */
package org.lorlerix.agent.dependency.resolver.js.npm;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.lorlerix.agent.api.model.AgentProjectInfo;
import org.lorlerix.agent.api.model.DependencyInfo;
import org.lorlerix.agent.api.model.DependencyType;
import org.lorlerix.agent.dependency.resolver.js.JsDownloader;
import org.lorlerix.agent.dependency.resolver.js.JsUtils;
import org.lorlerix.agent.dependency.resolver.js.npm.dto.NpmLockJson;
import org.lorlerix.agent.dependency.resolver.js.npm.dto.NpmPackageJson;
import org.lorlerix.agent.dependency.resolver.js.npm.dto.PackageLockDependency;
import org.lorlerix.agent.dependency.resolver.js.npm.dto.PackageLockPackage;
import org.lorlerix.agent.utils.DependencyInfoUtils;
import org.lorlerix.utils.OsUtils;
import org.lorlerix.utils.command.Command;
import org.lorlerix.utils.engineStats.FailType;
import org.lorlerix.utils.engineStats.Stats;
import org.lorlerix.utils.engineStats.failures;
import org.lorlerix.utils.failures.Failures;
import org.lorlerix.utils.files.FilesUtils;
import org.lorlerix.utils.logger.LoggerFactory;
import org.lorlerix.utils.scaResults.ScaRes;
import org.lorlerix.utils.scaResults.dto.CmdRes;
import org.lorlerix.utils.scaResults.enums.LevelEnum;
import org.lorlerix.utils.scaResults.enums.ResTypeEnum;

public class NpmLockCollector extends AbstractJsCollector{
    private static final Logger logger = LoggerFactory.getLogger(NpmLockCollector.class);

    public static final String POSTINSTALL = "postinstall";
    public static final String FILE_PROTOCOL = "file:";
    /**
     * Wrapped in separators so it matches only a whole node_modules path segment;
     * extractPackageInfo relies on the leading separator when computing its offset.
     */
    public static final String NODE_IN_PATH = OsUtils.SYS_FILE_SEPARATOR + "node_modules" + OsUtils.SYS_FILE_SEPARATOR;
    /**
     * calcLockVer treats any higher lockfileVersion as this one, e.g. 4 is resolved as 3.
     */
    public static final int MAX_LOCK_VER_SUPPORTED = 3;
    private final JsDownloader downloader;
    private final boolean resolveAdditionalDeps;
    private final NpmAdditionalDependencies npmAdditionalDeps;
    private final ScaRes scaRes;

    public NpmLockCollector(Map<String, Object> properties, JsDownloader downloader){
        super(properties);
        // The property must be present and Boolean; a missing key makes the unboxing throw a
        // NullPointerException, so the constructor fails.
        this.resolveAdditionalDeps = (boolean) properties.get("npm.resolveAdditionalDependencies");
        this.npmAdditionalDeps = new NpmAdditionalDependencies(properties);
        this.downloader = downloader;
        this.scaRes = ScaRes.getInstance();
    }

    public Map<AgentProjectInfo, Path> collect(Set<String> dependencyFiles, Logger quickModeLogger,
                                               boolean isEnabledImpactAnalysis, boolean isQuickMode) {
        logger.debug("JSDependencyResolver - lockFileResolution - Start");
        Map<AgentProjectInfo, Path> project = new HashMap<>();
        Set<String> mainPackageJsons = extractMainPackageJsons(dependencyFiles);
        if (runPreStep){
            // A failed pre-step does not stop resolution; the handler decides how severe the
            // failure is, and the loop below still runs.
            boolean success = runPreSteps(mainPackageJsons);
            if (!success) {
                failErrorLevelHandler.handleFailErrorLevel("npm.runPreStep = true, but the pre-step failed", logger,
                        "preStep", isEnabledImpactAnalysis);
            }
        }
        for (String packageJson : mainPackageJsons) {
            logger.debug("Resolving file: {}", packageJson);
            try {
                File jsonFile = new File(packageJson);
                // Lock-file resolution comes first; a null result means there was no lock file or
                // it was invalid, and only then is the node_modules collector tried, rooted at the
                // manifest's folder.
                List<DependencyInfo> dependencies = collectDependencies(packageJson, isQuickMode);
                if (dependencies == null) {
                    npmFsCollector.setRootManifest(packageJson);
                    dependencies = npmFsCollector.collectDependencies(packageJson, jsonFile.getParent());
                }
                if (dependencies == null) {
                    logger.debug("npm node_modules file system resolution failed");
                    // The "no lock file" error is logged only when neither lock file exists; if a
                    // lock file was present but both strategies failed, only the debug line above
                    // is written.
                    if (!Files.exists(Paths.get(jsonFile.getParent(), "package-lock.json")) &&
                            !Files.exists(Paths.get(jsonFile.getParent(), "npm-shrinkwrap.json"))) {
                        quickModeLogger.error("package.json: {} identified without a corresponding lock file", packageJson);
                    }
                }
                // Additional dependencies are appended even when both strategies failed, so a
                // project can still resolve from them alone; otherwise they are added in place to
                // the list the collectors returned.
                if (resolveAdditionalDeps) {
                    List<DependencyInfo> dependencyInfos = npmAdditionalDeps.collect(jsonFile, packageJson);
                    if (!dependencyInfos.isEmpty()) {
                        if (dependencies == null) {
                            dependencies = new LinkedList<>();
                        }
                        dependencies.addAll(dependencyInfos);
                    }
                }
                // Still null means every strategy produced nothing, so the failure is recorded in
                // three places and the manifest is skipped; an empty list is not a failure and
                // still yields a project.
                if (dependencies == null) {
                    Failures.getInstance().addFailure("npm", "failed to resolve project: " + packageJson);
                    Map<String, Object> args = new HashMap<String, Object>() {{
                        put("Resolver", "npm");
                        put("Path", packageJson);
                    }};
                    failures failure = new failures("manifest parsing failure", FailType.ResolverFail, args);
                    Stats.getInstance().addFailure(failure);
                    continue;
                }
                // SHA-1 enrichment runs on the list before it is handed to JsUtils.createProject.
                downloader.enrichSha1(dependencies);
                project.putAll(JsUtils.createProject(dependencies, jsonFile));
            } catch (Exception e) {
                quickModeLogger.warn("Errors occurred during NPM resolution");
                logger.debug("Failed to run NPM resolution", e);
                scaRes.addProjRes(packageJson, "npm", LevelEnum.ERROR, ResTypeEnum.EXCEPTION, e.getMessage());
            }
        }
        logger.debug("JSDependencyResolver - lockFileResolution - End");
        return project;
    }

    public List<DependencyInfo> collectDependencies(String packageJson, boolean quickMode) {
        logger.debug("NpmLockCollector - collectDependencies - Start, file:{}", packageJson);
        // Quick mode clears ignoreScripts, which lets extractDependencies run the postinstall
        // script; the flag is not restored, so it stays cleared for later calls on this collector.
        if (quickMode){
            ignoreScripts = false;
        }
        String packageJsonParent = Paths.get(packageJson).getParent().toString();
        // npm-shrinkwrap.json takes precedence; package-lock.json is used only when no shrinkwrap
        // file exists.
        File packageLock = new File(packageJsonParent, "npm-shrinkwrap.json");
        if (!packageLock.exists()) {
            packageLock = new File(packageJsonParent, "package-lock.json");
        }
        if(!packageLock.exists()) {
            logger.debug("No lockfile was found in {}, using npm resolver", packageJsonParent);
            logger.debug("resolveLockFile flag was true, but the package-lock.json file or npm-shrinkwrap.json at {} wasn't found. scanning the package.json file with the use of the node_modules directory", packageJsonParent);
            logger.debug("In order to generate the package-lock.json file and for better results, please run pre-step or run 'npm install' manually");
            scaRes.addProjRes(packageJson, "npm", LevelEnum.INFO, ResTypeEnum.FILE_NOT_FOUND, "No lock file (*package-lock.json* or *npm-shrinkwrap.json*) found in *" + packageJsonParent + "*. Attempting the fallback resolution.", true);
            // Null, not an empty list, tells collect to fall back to node_modules resolution.
            return null;
        }
        List<DependencyInfo> packageLockDeps = extractDependencies(packageLock, new File(packageJson));
        // Null means the lock file was invalid or package.json could not be parsed; an empty list
        // is a valid result and passes through.
        if (packageLockDeps == null){
            logger.debug("NpmLockCollector - collectDependencies - End - failed");
            return null;
        }
        if (packageLockDeps.isEmpty()) {
            logger.debug("no dependencies were identified at package.json file found at {}", packageJson);
        }
        logger.debug("NpmLockCollector - collectDependencies - End");

        return packageLockDeps;
    }

    private List<DependencyInfo> extractDependencies(File packageLock, File packageJson){
        String fileDirectory  = packageJson.getParentFile().getAbsolutePath();
        logger.debug("parsing the {} file, found at {}", packageLock.getName(), fileDirectory);
        // The postinstall script runs before the lock file is read, in the manifest's folder.
        if(!ignoreScripts) {
            runPostInstallScripts(packageJson, fileDirectory);
        }
        NpmLockJson lockJson = parsePackageLockFile(packageLock);
        int lockVer = calcLockVer(lockJson);
        // Version 0 means the lock file failed to parse. Version 1 needs a non-empty nested
        // "dependencies" section, while versions 2 and 3 need a non-empty flat "packages" map. For
        // example, a version 2 lock with "packages": {} is rejected and the caller falls back.
        if (lockVer == 0 ||
                (lockVer <= 1 && (lockJson.getDependencies() == null || lockJson.getDependencies().isEmpty())) ||
                (lockVer >= 2 && (lockJson.getPackages() == null || lockJson.getPackages().isEmpty()))){
            logger.error("invalid {} file: {}", packageLock.getName(), packageLock.getPath());
            scaRes.addProjRes(packageJson.getAbsolutePath(), "npm", LevelEnum.INFO, ResTypeEnum.INVALID_FILE, "Invalid lock file detected: [*" + packageLock.getPath() + "*]. Attempting the fallback resolution.", true);
            return null;
        }
        // After this call every lock version has a nested dependencies tree in which each node
        // carries its name, parent link and relative path; all later steps read only that tree.
        enrichParsedLock(lockJson, lockVer);
        // Workspace links are counted as directs only for version 2 and up, because they are read
        // from the "packages" map.
        Set<String> directs = extractDirectModules(packageJson, lockJson, lockVer >= 2);
        if (directs == null){
            return null;
        }
        // d2c maps a module's relative path to its children's relative paths and deps maps the
        // same paths to DependencyInfo objects; the builder joins them by those paths, starting
        // from the direct paths.
        Map<String, Set<String>> d2c = extractModulesToChildModules(lockJson);
        Map<String, DependencyInfo> deps = buildAllDependencies(lockJson, packageJson.getAbsolutePath());
        List<DependencyInfo> tree = new ArrayList<>(DependencyInfoUtils.buildHierarchyTreeDeduped(directs, d2c, deps));
        // Deduplicated entries are kept when impact analysis is on, even if removeDuplicates is
        // set.
        if (removeDuplicates && !enableImpactAnalysis){
            JsUtils.removeDeduped(tree);
        }
        // Only version 2 and up have the path-keyed "packages" map whose resolved URLs feed the
        // SHA-1 lookup.
        if (lockVer >= 2){
            enrichSha1LockFile(tree, lockJson);
        }
        return tree;
    }

    private void enrichSha1LockFile(Collection<DependencyInfo> dependencies, NpmLockJson lockJson){
        enrichSha1Npm7Lock(dependencies, lockJson);
        // Entries are queued first; runSha1ThreadCollection then processes everything queued by
        // enrichSha1Npm7Lock.
        downloader.runSha1ThreadCollection();
    }
    /**
     * Walks the whole tree recursively. Each dependency whose system path maps to a "packages"
     * entry is queued with that entry's resolved URL and version and the dependency's group id as
     * its name. buildDependencyInfo sets a system path only when the module's package.json exists,
     * so modules without one are skipped here without a log line.
     */
    public void enrichSha1Npm7Lock(Collection<DependencyInfo> dependenciesTree, NpmLockJson lockfile){
        Map<String, PackageLockPackage> packages = lockfile.getPackages();
        for (DependencyInfo dep : dependenciesTree) {
            String systemPath = dep.getSystemPath();
            PackageLockPackage pkgInfo = extractPackageInfo(systemPath, packages);
            if (pkgInfo != null){
                NpmPackageJson pkg = new NpmPackageJson();
                pkg.setResolved(pkgInfo.getResolved());
                pkg.setName(dep.getGroupId());
                pkg.setVersion(pkgInfo.getVersion());
                downloader.addToSha1ThreadsCollection(dep, pkg);
            }
            else if (systemPath != null) {
                logger.debug("Problem with resolved field of {}-{}", dep.getGroupId(), dep.getVersion());
            }
            Collection<DependencyInfo> children = dep.getChildren();
            if (!children.isEmpty()){
                enrichSha1Npm7Lock(children, lockfile);
            }
        }
    }
    /**
     * Returns null for a null path, or for a path that does not lie under node_modules or does not
     * end in package.json.
     */
    private PackageLockPackage extractPackageInfo(String systemPath, Map<String, PackageLockPackage> packages){
        if (systemPath == null){
            return null;
        }
        if (systemPath.contains(NODE_IN_PATH) && systemPath.endsWith(OsUtils.SYS_FILE_SEPARATOR + "package.json")){
            // the key in "packages" is the path starting at node_modules, without the trailing package.json
            int i = systemPath.indexOf(NODE_IN_PATH) + 1;
            // j cuts off the separator plus package.json. For example,
            // "/proj/node_modules/a/node_modules/b/package.json" has i pointing at the first
            // "node_modules" and yields "node_modules/a/node_modules/b".
            int j = systemPath.length() - "package.json".length() - 1;
            // Backslashes become slashes so Windows paths match the slash-separated keys of the
            // "packages" map.
            String relativeNodePath = systemPath.substring(i, j).replace("\\", "/");
            return packages.get(relativeNodePath);
        }
        return null;
    }

    /**
     * Runs "npm run postinstall" only when the manifest declares that script; the outcome is
     * recorded through the CmdRes attached to the command.
     */
    private void runPostInstallScripts(File packageJson, String fileDirectory) {
        NpmPackageJson npmPackageJson = JsUtils.parsePackageJson(packageJson);
        if (npmPackageJson == null || npmPackageJson.getScripts() == null){
            return;
        }
        Map<String, String> scriptsMap = npmPackageJson.getScripts();
        if (scriptsMap.containsKey(POSTINSTALL)){
            Command cmd = new Command(fileDirectory, JsUtils.NPM_COMMAND, "run", POSTINSTALL);
            cmd.setCmdRes(new CmdRes("npm", packageJson.getAbsolutePath()));
            cmd.execute();
        }
    }

    /**
     * The lock file's folder is stored as root path; a null result from a failed mapping becomes
     * version 0 in calcLockVer.
     */
    private NpmLockJson parsePackageLockFile(File lockFile) {
        NpmLockJson jsonLockFile = FilesUtils.mapFileToClass(lockFile, NpmLockJson.class);
        if (jsonLockFile != null) {
            jsonLockFile.setRootPath(lockFile.getParent());
        }
        return jsonLockFile;
    }


    /**
     * For version 2 the legacy "dependencies" section is replaced with an empty map so that it is
     * rebuilt purely from "packages". For version 3 the parsed map is reused, so getDependencies()
     * must be non-null there.
     */
    private void enrichParsedLock(NpmLockJson npmLockJson, int lockVer){
        if (lockVer >= 2){
            if (lockVer == 2) {
                npmLockJson.setDependencies(new HashMap<>());
            }
            logger.debug("The lockfileVersion is {}. Converts dependencies from a packages object to a dependencies object", lockVer);
            convertPackagesToDependencies(npmLockJson);
        }
        // A synthetic root with a null relative path makes getPackageLockDepChild give top-level
        // children "node_modules/<key>".
        PackageLockDependency parent = new PackageLockDependency();
        parent.setDependencies(npmLockJson.getDependencies());
        parent.setRelativePath(null);
        enrichParsedLock(parent);
    }

    /**
     * Turns the flat path-keyed "packages" map into the nested "dependencies" form. During
     * conversion, entries are stored under their full path so parents can be found by path. At the
     * end, every key that is not a bare package name collected in depNames, such as
     * "node_modules/a" or a workspace folder path, is removed.
     */
    private void convertPackagesToDependencies(NpmLockJson npmLockJson) {
        HashSet<String> depNames = new HashSet<>();
        String rootPath = "";
        String pkgPath;
        PackageLockPackage pkg;
        for (Map.Entry<String, PackageLockPackage> entry : npmLockJson.getPackages().entrySet()) {
            pkgPath = entry.getKey();
            pkg = entry.getValue();
            String pkgName = pkg.getName();
            // The entry named like the lock file itself sets the rootPath prefix; because rootPath
            // changes during the loop, it applies to entries converted after the match.
            if (pkgName != null && pkgName.equals(npmLockJson.getName())){
                rootPath = pkgPath;
            }
            String linkedDep = "";
            // For a link, resolved holds the target's key. The target is converted first under its
            // own path, and the link path then reuses that same object.
            if(pkg.isLink()){
                linkedDep = pkg.getResolved();
                pkg = npmLockJson.getPackages().get(linkedDep);
                pkgToDep(pkg, linkedDep, "", rootPath,npmLockJson, depNames);
            }
            pkgToDep(pkg,pkgPath,linkedDep, rootPath,npmLockJson, depNames);
        }
        npmLockJson.getDependencies().entrySet().removeIf(entry -> !depNames.contains(entry.getKey()));
    }

    private String getPkgName(PackageLockPackage pkg, String pkgPath) {
        String pkgName = pkg.getName();
        if (pkgName == null){
            String regex = ".*node_modules/";
            pkgName = pkgPath.replaceAll(regex, "");
        }
        return pkgName;
    }

    private void pkgToDep(PackageLockPackage pkg, String pkgPath, String linkedDep, String rootPath, NpmLockJson npmLockJson, HashSet<String> depNames) {
        // Each path is converted once, even when it is reached both from the main loop and through
        // placeDep's parent recursion.
        if (npmLockJson.getDependencies().containsKey(pkgPath)){
            return;
        }
        PackageLockDependency dep = new PackageLockDependency();
        if(!linkedDep.isEmpty()){
            // The link shares the target's object, so marking it as a link also marks the target
            // entry.
            dep = npmLockJson.getDependencies().get(linkedDep);
            if (dep != null) {
                dep.setLink(true);
            }
        }
        else {
            // All four dependency maps are merged into requires; for a name declared in several,
            // the later map wins, so peer overrides optional, which overrides dev, which overrides
            // regular.
            Map<String,String> requires = new HashMap<>();
            if (pkg.getDependencies() != null){
                requires.putAll(pkg.getDependencies());
            }
            if (pkg.getDevDependencies() != null){
                requires.putAll(pkg.getDevDependencies());
            }
            if (pkg.getOptionalDependencies() != null){
                requires.putAll(pkg.getOptionalDependencies());
            }
            if (pkg.getPeerDependencies() != null){
                requires.putAll(pkg.getPeerDependencies());
            }
            dep.setName(getPkgName(pkg, pkgPath));
            dep.setVersion(Objects.toString(pkg.getVersion(), ""));
            dep.setRequires(requires);
            dep.setDev(pkg.isDev());
            dep.setOptional(pkg.isOptional());
            // With an empty rootPath the package path is used as is; otherwise it is prefixed,
            // e.g. "app" and "node_modules/a" give "app/node_modules/a".
            dep.setRelativePath(rootPath.equals("") ? pkgPath : rootPath + "/" + pkgPath);
            }
        placeDep(dep, pkgPath, rootPath, npmLockJson, depNames);
    }

    /**
     * Example: "node_modules/a/node_modules/b" is stored under its full path, then the last
     * "node_modules" gives the name "b" and the parent "node_modules/a". The parent is converted
     * if needed and b is added to its children. A top-level path such as "node_modules/a" is also
     * stored under the bare key "a".
     */
    private void placeDep(PackageLockDependency dep, String pkgPath, String rootPath, NpmLockJson npmLockJson, HashSet<String> depNames) {
        if (pkgPath.isEmpty()){
            return;
        }

        npmLockJson.getDependencies().put(pkgPath, dep);
        int lastNodeModulesIdx = pkgPath.lastIndexOf("node_modules");
        // Paths without node_modules, such as workspace folders, keep only their full-path key,
        // which the final name filter removes.
        if (lastNodeModulesIdx == -1){
            return;
        }
        String depName = pkgPath.substring(lastNodeModulesIdx + "node_modules".length() + 1);
        depNames.add(depName);
        String parent = pkgPath.substring(0, lastNodeModulesIdx);
        parent = StringUtils.removeEnd(parent, "/");
        if (parent.equals("")){
            npmLockJson.getDependencies().put(depName, dep);
        }
        else {
            PackageLockPackage parentPkg = npmLockJson.getPackages().get(parent);
            if (parentPkg == null){
                logger.warn("The package {} - {} is defined as a dependency of a package from path {}, but no matching package object was found for this path",
                        depName, dep.getVersion(), parent);
                return;
            }
            // The parent is converted first so that its full-path entry exists for the get on the
            // next line.
            pkgToDep(parentPkg,parent,"", rootPath, npmLockJson, depNames);
            npmLockJson.getDependencies().get(parent).getDependencies().put(depName, dep);
        }
    }

    /**
     * Recursive pass over the nested tree. A child whose key equals the parent's own name is
     * dropped, and each remaining child gets a name, a parent link and a relative path. For
     * example, a top-level "a" becomes "node_modules/a" and its child "b" becomes
     * "node_modules/a/node_modules/b".
     */
    private void enrichParsedLock(PackageLockDependency parent) {
        String fmt = "{0}/{1}/{2}";
        if (parent.getDependencies() == null) {
            return;
        }
        parent.getDependencies().entrySet().removeIf(entry -> entry.getKey().equals(parent.getName()));
        for (Map.Entry<String, PackageLockDependency> entry : parent.getDependencies()
                .entrySet()) {
            PackageLockDependency child = getPackageLockDepChild(parent, entry, fmt);
            enrichParsedLock(child);
        }
    }

    private PackageLockDependency getPackageLockDepChild(PackageLockDependency parent, Map.Entry<String, PackageLockDependency> entry, String fmt) {
        String key = entry.getKey();
        PackageLockDependency child = entry.getValue();
        if (StringUtils.isEmpty(child.getName())) {
            child.setName(key);
        }
        child.setLockFileParent(parent);
        // Paths already set during version 2 and up conversion are kept; only empty ones are
        // derived from the parent.
        if (StringUtils.isEmpty(child.getRelativePath())){
            if (parent.getRelativePath() == null){
                child.setRelativePath("node_modules/" + key);
            }
            else {
                child.setRelativePath(MessageFormat.format(fmt, parent.getRelativePath(), "node_modules", key));
            }
        }
        return child;
    }

    /**
     * Every link package whose resolved target exists in "packages" becomes a direct name, and the
     * top-level dependency with that name takes the target's version.
     */
    private Set<String> addWorkspacesAsDirects(NpmLockJson lockFile) {
        Set<String> result = new HashSet<>();
        Map<String, PackageLockPackage> packages = lockFile.getPackages();
        Map<String, PackageLockPackage> linkPkgs =
                packages.entrySet().stream().filter(pkg -> pkg.getValue().isLink()).collect(Collectors.toMap(Map.Entry::getKey, Map.Entry::getValue));
        for (Map.Entry<String, PackageLockPackage> linkPkg : linkPkgs.entrySet()) {
            String resolvedPath = linkPkg.getValue().getResolved();
            if (resolvedPath != null) {
                PackageLockPackage resolvedPkg = packages.get(resolvedPath);
                if (resolvedPkg != null) {
                    String name = extractName(linkPkg.getKey(), resolvedPath, resolvedPkg.getName());
                    setDepVerFromLinkedPkg(lockFile, name, resolvedPkg.getVersion());
                    result.add(name);
                }
            }
        }
        return result;
    }

    private String extractName(String workspace, String resolved, String name) {
        if (name == null) {
            if (workspace.startsWith("node_modules")) {
                // 13 is the length of "node_modules/", so "node_modules/@s/w" gives "@s/w"; other
                // workspace keys fall back to the last segment of the resolved path.
                name = workspace.substring(13);
            } else {
                name = new File(resolved).getName();
            }
        }
        return name;
    }

    private void setDepVerFromLinkedPkg(NpmLockJson lockObj, String depName, String pkgVersion) {
        PackageLockDependency dep = lockObj.getDependencies().get(depName);
        if (dep != null) {
            // A target without a version falls back to "0.0.0".
            dep.setVersion(Objects.toString(pkgVersion, "0.0.0"));
        }
    }

    private int calcLockVer(NpmLockJson lockFile){
        if (lockFile == null){
            return 0;
        }
        int ver = lockFile.getLockfileVersion();
        if (ver > MAX_LOCK_VER_SUPPORTED){
            logger.debug("The lockfileVersion {} is not officially supported by Mend. Trying to resolve using lockfileVersion {} resolver.", ver, MAX_LOCK_VER_SUPPORTED);
        }
        // Only a null lock yields 0; any parsed version of 1 or less becomes 1, 2 stays 2, and
        // anything higher is capped, e.g. 5 becomes 3.
        ver = ver <= 1 ? 1 : Math.min(ver, MAX_LOCK_VER_SUPPORTED);
        return ver;
    }

    private void updateDependencyInfo(DependencyInfo dep) {
        logger.debug("NpmLockCollector - updateDependencyInfo - START, {}", dep.getArtifactId());
        String sysPath = dep.getSystemPath();
        String name = dep.getGroupId();
        String depVer = dep.getVersion();
        // Only versions that look like paths or file: specs are replaced. The installed
        // package.json supplies the real name and version; if it cannot be read or has no version,
        // the version becomes "0.0.0" and the name is kept. The artifact id is rebuilt either way.
        if (depVer.contains("/") || depVer.trim().startsWith(FILE_PROTOCOL)) {
            depVer = "0.0.0";
            NpmPackageJson npmPackageJson = JsUtils.parsePackageJson(new File(sysPath));
            if (npmPackageJson != null && npmPackageJson.getVersion() != null) {
                if (StringUtils.isNotBlank(npmPackageJson.getName())) {
                    name = npmPackageJson.getName();
                }
                if (StringUtils.isNotBlank(npmPackageJson.getVersion())) {
                    depVer = npmPackageJson.getVersion();
                }
            }
            dep.setVersion(depVer);
            dep.setGroupId(name);
            dep.setArtifactId(MessageFormat.format("{0}-{1}.tgz", name, depVer));
        }
        logger.debug("NpmLockCollector - updateDependencyInfo - END, {}", dep.getArtifactId());
    }

    /**
     * Required names that cannot be found anywhere up the tree are left out of the result.
     */
    private List<PackageLockDependency> lookupDependencies(PackageLockDependency pkg) {
        List<PackageLockDependency> result = new LinkedList<>();
        for (String req : pkg.getRequires().keySet()) {
            PackageLockDependency dep = lookupDependency(pkg, req);
            if (dep != null) {
                result.add(dep);
            }
        }
        return result;
    }

    /**
     * Searches the node's own children first, then each ancestor's, up to the synthetic root,
     * following Node's upward node_modules lookup; it returns null when no level has the name.
     */
    private PackageLockDependency lookupDependency(PackageLockDependency lookIn, String lookFor) {
        if (lookIn == null) {
            return null;
        }
        Map<String, PackageLockDependency> dependencies = lookIn.getDependencies();
        if (dependencies != null) {
            PackageLockDependency dep = dependencies.get(lookFor);
            if (dep != null) {
                return dep;
            }
        }
        return lookupDependency(lookIn.getLockFileParent(), lookFor);
    }

    private Set<String> extractDirectModules(File packageJson, NpmLockJson lockJson, boolean workspacesSupport){
        Set<String> result = new LinkedHashSet<>();
        NpmPackageJson npmPackageJson = JsUtils.parsePackageJson(packageJson);
        if (npmPackageJson == null){
            scaRes.addProjRes(packageJson.getAbsolutePath(), "npm",LevelEnum.ERROR, ResTypeEnum.FILE_PARSING, "Invalid package.json file: " + packageJson);
            return null;
        }
        // The names come from package.json, with dev dependencies included only when
        // includeDevDependencies is set.
        Set<String> directs = JsUtils.extractJsonDependencyNames(npmPackageJson, includeDevDependencies);
        if (workspacesSupport) {
            Set<String> workspaceDirects = addWorkspacesAsDirects(lockJson);
            directs.addAll(workspaceDirects);
        }
        Map<String, PackageLockDependency> allDependencies = lockJson.getDependencies();
        // Names are sorted for a stable order in the LinkedHashSet; each name maps to its
        // top-level entry's relative path, and names missing at top level are skipped.
        List<String> directDeps = directs.stream().sorted().collect(Collectors.toList());
        for (String dependencyName : directDeps) {
            PackageLockDependency lockDependency = allDependencies.get(dependencyName);
            if (lockDependency != null) {
                result.add(lockDependency.getRelativePath());
            }
        }
        return result;
    }

    private Map<String, Set<String>> extractModulesToChildModules(NpmLockJson lockJson) {
        Map<String, Set<String>> result = new HashMap<>();
        Collection<PackageLockDependency> level0 = lockJson.getDependencies().values();
        level0.forEach(pld -> extractModulesToChildModules(pld, result));
        return result;
    }

    /**
     * Modules with no requires get no mapping entry; each entry holds the paths its required names
     * resolve to through lookupDependencies.
     */
    private void extractModulesToChildModules(PackageLockDependency pld, Map<String, Set<String>> mapping) {
        if (pld == null || pld.getRequires().isEmpty()) {
            return;
        }
        Set<String> childrenPaths = new HashSet<>();
        List<PackageLockDependency> children = lookupDependencies(pld);
        children.forEach(c -> childrenPaths.add(c.getRelativePath()));
        mapping.put(pld.getRelativePath(), childrenPaths);
        pld.getDependencies().values().forEach(d -> extractModulesToChildModules(d, mapping));
    }

    private Map<String, DependencyInfo> buildAllDependencies(NpmLockJson lockJson, String bomFile) {
        Map<String, DependencyInfo> result = new HashMap<>();
        Collection<PackageLockDependency> level0 = lockJson.getDependencies().values();
        level0.forEach(pld -> buildAllDependencies(pld, bomFile, result));
        return result;
    }

    private void buildAllDependencies(PackageLockDependency pld, String bomFile, Map<String, DependencyInfo> mapping) {
        // Excluding a dev module also skips its whole nested subtree.
        if (!includeDevDependencies && pld.getDev()) {
            return;
        }
        DependencyInfo di = buildDependencyInfo(pld, bomFile);
        mapping.put(pld.getRelativePath(), di);
        pld.getDependencies().values().forEach(d -> buildAllDependencies(d, bomFile, mapping));
    }

    private DependencyInfo buildDependencyInfo(PackageLockDependency pld, String packageJsonPath) {
        String name = pld.getName();
        String version = pld.getVersion();
        // An empty version, which pkgToDep sets when "packages" has none, becomes "0.0.0"; e.g.
        // name "a" with version "1.2.3" gives the artifact id "a-1.2.3.tgz".
        if (version.isEmpty()) {
            version = "0.0.0";
        }
        String artifactId = MessageFormat.format("{0}-{1}.tgz", name, version);
        DependencyInfo di = new DependencyInfo(name, artifactId, version);
        di.setDependencyFile(packageJsonPath);
        di.setDependencyType(DependencyType.NPM);
        di.setOptional(pld.isOptional());
        String bomDir = Paths.get(packageJsonPath).getParent().toString();
        // The module's manifest is looked up next to package.json, e.g. "/proj" with
        // "node_modules/a" gives "/proj/node_modules/a/package.json".
        String sysPath = Paths.get(bomDir, pld.getRelativePath(), "package.json").toString();
        File f = new File(sysPath);
        // Without an installed package.json no system path is set and the module flag comes from
        // the link flag; with one, updateDependencyInfo may rewrite the name and version before
        // the filename is set.
        if (!f.exists()) {
            logger.debug("Dependency {} file at {} wasn't found.", name, f.getAbsolutePath());
            di.setIsModule(pld.isLink());
        }
        else {
            di.setSystemPath(sysPath);
            updateDependencyInfo(di);
            di.setFilename(di.getArtifactId());
        }
        // The additional SHA-1 is computed from the lower-cased name and version after any
        // rewrite, and is set only when non-blank.
        String additionalSha1 = DependencyInfoUtils.calculateAdditionalSha1(di.getGroupId().toLowerCase(), di.getVersion().toLowerCase(), DependencyType.NPM);
        if (StringUtils.isNotBlank(additionalSha1)) {
            di.setAdditionalSha1(additionalSha1);
        }
        return di;
    }
}
