/*
 * Builds a flat dependency graph for a Yarn Berry project into maps the caller supplies: flatDeps
 * maps each key to its DependencyInfo, dep2children maps each key to its child keys, and directs
 * receives the workspace keys. collectDependencies first adds one entry per workspace
 * package.json, then asks yarn for the cache folder, then parses the lock file and adds one entry
 * per descriptor, attaching the path of a matching cached archive when one is found. Resolutions
 * from the caller then rewrite child keys in dep2children so they point at the overriding version.
 * A false result means only that the lock could not be parsed; workspace entries are already in
 * the maps by then.
 */
package org.lorlerix.agent.dependency.resolver.js.yarnberry;

import java.io.File;
import java.nio.file.Paths;
import java.text.MessageFormat;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.regex.Matcher;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.lorlerix.agent.api.model.DependencyInfo;
import org.lorlerix.agent.api.model.DependencyType;
import org.lorlerix.agent.dependency.resolver.js.JsUtils;
import org.lorlerix.agent.dependency.resolver.js.npm.dto.NpmPackageJson;
import org.lorlerix.agent.dependency.resolver.js.yarnberry.dto.BerryDescriptor;
import org.lorlerix.agent.dependency.resolver.js.yarnberry.dto.BerryLock;
import org.lorlerix.agent.dependency.resolver.js.yarnberry.dto.BerryProtocol;
import org.lorlerix.agent.dependency.resolver.js.yarnberry.dto.BerrySection;
import org.lorlerix.agent.dependency.resolver.js.yarnberry.dto.DepResolutionHolder;
import org.lorlerix.agent.dependency.resolver.js.yarnberry.protocols.AbstractProtocol;
import org.lorlerix.agent.dependency.resolver.js.yarnberry.protocols.BerryProtocolFactory;
import org.lorlerix.agent.utils.DependencyInfoUtils;
import org.lorlerix.utils.command.Command;
import org.lorlerix.utils.logger.LoggerFactory;

public class YarnBerryCollector {
    private final Logger logger = LoggerFactory.getLogger(YarnBerryCollector.class);
    /**
     * Name of the yarn config setting read through "yarn config get".
     */
    private static final String BERRY_CACHE_FOLDER = "cacheFolder";
    private static final String DEFAULT_WORKSPACE_VER = "0.0.0";
    /**
     * MessageFormat pattern name-protocol-version, used as a file-name prefix when searching the
     * cache folder.
     */
    private static final String YARN_ZIP_PATTERN = "{0}-{1}-{2}";
    /**
     * Only affects which package.json dependencies become children of workspace entries; lock
     * entries take their children from the lock sections.
     */
    private final boolean includeDevDependencies;

    public YarnBerryCollector(boolean includeDevDependencies) {
        this.includeDevDependencies = includeDevDependencies;
    }

    /**
     * False when the lock file can't be parsed.
     */
    public boolean collectDependencies(String topFolder,
                                    Set<String> wsPkgJsons,
                                    File lock,
                                    Set<String> directs,
                                    Map<String, Set<String>> dep2children,
                                    Map<String, DependencyInfo> flatDeps,
                                    Map<String, String> resolutions) {
        // Workspaces go in first, so a lock entry that produces the same key replaces the
        // workspace entry in flatDeps and dep2children.
        enrichBerryWsDependencies(topFolder, dep2children, flatDeps, directs, wsPkgJsons);
        // May be null; findZipInCache then skips the lookup and lock entries get no system path.
        File[] berryCache = findBerryCacheFiles(topFolder);
        return enrichBerryDependencies(lock, dep2children, flatDeps, berryCache, resolutions);
    }

    /**
     * Runs "yarn config get cacheFolder" in topFolder and treats the first output line as the
     * folder path. Returns every entry in that folder, or null when the command fails, the folder
     * does not exist, or listing it fails.
     */
    private File[] findBerryCacheFiles(String topFolder) {
        File[] berryCache = null;
        Command cmd = new Command(topFolder, JsUtils.YARN_COMMAND, "config", "get", BERRY_CACHE_FOLDER);
        boolean success = cmd.execute();
        if (success){
            List<String> outputLines = cmd.getOutputLines();
            File cacheFolder = new File(outputLines.get(0));
            if (cacheFolder.exists()){
                File[] files = cacheFolder.listFiles();
                if (files!=null){
                    berryCache = files;
                }
            }
        }
        return berryCache;
    }

    /**
     * For each workspace, the name falls back to the parent folder name and the version to
     * "0.0.0". For example, packages/ui/package.json with neither field yields the key
     * JsUtils.genKey("ui", "0.0.0"). The key is added to directs and flatDeps, and its children
     * are the keys built from the package.json dependencies.
     */
    private void enrichBerryWsDependencies(String topFolder, Map<String, Set<String>> dep2children, Map<String, DependencyInfo> flatDeps, Set<String> directs, Set<String> workspacePackageJsons) {
        for (String workspacePackageJson:workspacePackageJsons){
            File workspaceJsonFile = new File(workspacePackageJson);
            NpmPackageJson pkgJson = JsUtils.parsePackageJson(workspaceJsonFile);
            String name = pkgJson.getName();
            if (StringUtils.isBlank(name)){
                name = workspaceJsonFile.getParentFile().getName();
            }
            String version = pkgJson.getVersion();
            if (StringUtils.isBlank(version)){
                version = DEFAULT_WORKSPACE_VER;
            }
            directs.add(JsUtils.genKey(name, version));
            BerryDescriptor desc = new BerryDescriptor(name, BerryProtocol.NPM, version);
            DependencyInfo workspace = createBerryDependency(topFolder, version, desc);
            // Replaces the system path with the workspace's own package.json path; the dependency
            // file set by createBerryDependency still points at topFolder/package.json.
            workspace.setSystemPath(workspaceJsonFile.getPath());
            flatDeps.put(JsUtils.genKey(name, version), workspace);
            Map<String, String> workspaceChildren = JsUtils.extractJsonDependencies(pkgJson, includeDevDependencies);
            dep2children.put(JsUtils.genKey(name, version), JsUtils.generateKeys(workspaceChildren));
        }
    }

    /**
     * Each descriptor gets its key from its protocol handler and its version from its section, and
     * descriptors whose protocol has no handler are skipped. Children are the keys generated from
     * the section's dependencies map. The dependency file is the package.json beside the lock
     * file.
     */
    private boolean enrichBerryDependencies(File lock, Map<String, Set<String>> dep2children, Map<String, DependencyInfo> flatDeps, File[] berryCache, Map<String, String> resolutions) {
        BerryLockParser parser = new BerryLockParser();
        BerryLock berryLock = parser.parse(lock);
        if (berryLock == null) {
            return false;
        }
        Map<BerryDescriptor, BerrySection> berryDeps = berryLock.getDependencies();
        for (Map.Entry<BerryDescriptor, BerrySection> entry:berryDeps.entrySet()) {
            BerryDescriptor desc = entry.getKey();
            BerrySection sec = entry.getValue();
            BerryProtocol protocolName = desc.getProtocol();
            AbstractProtocol protocol = BerryProtocolFactory.createProtocol(protocolName);
            if (protocol == null){
                logger.debug("protocol returned null: {}", protocolName);
                continue;
            }
            String depKey = protocol.genBerryKey(desc);
            DependencyInfo dep = createBerryDependency(lock.getParent(), sec.getVersion(), desc);
            String pathToZip = findZipInCache(berryCache, desc.getName(), desc.getProtocol(), sec.getVersion());
            if (StringUtils.isNotBlank(pathToZip)){
                dep.setSystemPath(pathToZip);
            }
            Map<String, String> requirements = sec.getDependencies();
            Set<String> children = JsUtils.generateKeys(requirements);
            flatDeps.put(depKey, dep);
            dep2children.put(depKey, children);
        }
        // Resolutions run only after every lock entry is in dep2children, because they rewrite
        // child keys across all entries.
        handleResolutions(dep2children, resolutions, flatDeps);
        return true;
    }
    private void handleResolutions(Map<String, Set<String>> dep2Ch, Map<String, String> resolutions, Map<String, DependencyInfo> flatDeps) {
        if (resolutions.isEmpty()){
            return;
        }
        logger.debug("handleResolutions - Start");
        for (Map.Entry<String,String> res: resolutions.entrySet()) {
            String resolution = res.getKey();
            String vRange = res.getValue();
            logger.debug("resolving resolutions path: {} - {}", resolution, vRange);
            List<String> depPath = Arrays.asList(resolution.split("/"));
            // Guards against paths made only of slashes, such as "/", which split into an empty
            // array.
            if (depPath.isEmpty()) continue;
            try {
                overrideDependencyResolutions(dep2Ch, vRange, depPath, flatDeps);
            } catch (Exception e) {
                logger.debug("Failed to get resolutions for {} - {}", resolution, vRange, e);
            }
        }
        logger.debug("handleResolutions - End");
    }

    /**
     * The first segment, or two segments for a scoped name, gives resKey (the key to substitute)
     * and depToCheck (the key prefix to look for). Example: path ["a", "b"] with "2.0.0" gives
     * depToCheck "a@". Every dependency key starting with "a@" then has its first child starting
     * with "b@" replaced by JsUtils.genKey("b", "2.0.0"). Only the segment after the first package
     * is read, so deeper segments are ignored.
     */
    private void overrideDependencyResolutions(Map<String, Set<String>> dep2ch, String vRange, List<String> depPath, Map<String, DependencyInfo> flatDeps) {
        String toPrint = StringUtils.join(depPath, " ");
        logger.debug("overrideDependencyResolutions - start, resPath: {}, vRange: {}", toPrint, vRange);
        int size = depPath.size();
        int i = 0;
        String currKey = depPath.get(i);
        DepResolutionHolder resHolder;
        String resKey;
        String depToCheck;
        resHolder = extractKeyAndDepToCheck(depPath, currKey, i, flatDeps, vRange);
        resKey = resHolder.getCurrKey();
        depToCheck = resHolder.getDepToCheck();
        i = resHolder.getI();
        for (Map.Entry<String, Set<String>> entry: dep2ch.entrySet()) {
            String depKey = entry.getKey();
            Set<String> childKeys = entry.getValue();
            // A single package means either one segment, or two segments whose combined scoped
            // name begins with "@". That package is overridden among the children of every entry,
            // whatever its parent.
            if ((size ==1) || (size ==2 && depToCheck.startsWith("@"))){
                OverrideWithResolutionVersion(childKeys, resKey, depToCheck);
            } else {
                if (depKey.startsWith(depToCheck)){
                    // The child part is recomputed for each matching parent; the resKey built for
                    // the parent earlier goes unused on this branch.
                    resHolder = extractKeyAndDepToCheck(depPath, depPath.get(i + 1), i + 1, flatDeps, vRange);
                    OverrideWithResolutionVersion(childKeys, resHolder.getCurrKey(), resHolder.getDepToCheck());
                }
            }
        }
        logger.debug("overrideDependencyResolutions - end");
    }

    /**
     * Replaces only the first child whose key starts with childKeyToCheck. The break right after
     * changing the set is needed because continuing the for-each over a modified set would throw
     * ConcurrentModificationException.
     */
    private void OverrideWithResolutionVersion(Set<String> childKeys, String childResKey, String childKeyToCheck) {
        logger.debug("OverrideWithResolutionVersion - looking for child that starts with {},", childKeyToCheck);
        for (String childKey: childKeys) {
            if (childKey.startsWith(childKeyToCheck)){
                childKeys.remove(childKey);
                childKeys.add(childResKey);
                logger.debug("OverrideWithResolutionVersion - replacing {} with {}", childKey, childResKey);
                break;
            }
        }
    }

    private DepResolutionHolder extractKeyAndDepToCheck(List<String> depPath, String currKey, int i, Map<String, DependencyInfo> flatDeps, String vRange){
        String depToCheck = currKey + "@";
        if (currKey.startsWith("@")){
            currKey = currKey + "/" + depPath.get(++i);
            depToCheck = currKey + "@";
        }
        AbstractProtocol protocol = null;
        BerryProtocol bp = getBerryProtocolByDep(currKey);
        if (bp !=null){
            protocol = BerryProtocolFactory.createProtocol(bp);
        }
        if (protocol !=null){
            depToCheck = extractDepToCheck(currKey, flatDeps, depToCheck, bp);
            currKey = getKeyByProtocol(currKey, bp, protocol, vRange);
        } else {
            currKey = JsUtils.genKey(currKey , vRange);
        }

        return new DepResolutionHolder(currKey, depToCheck, i);
    }

    private BerryProtocol getBerryProtocolByDep(String currentDep) {
        Matcher protocolMatcher = AbstractProtocol.protocolPattern.matcher(currentDep);
        if (protocolMatcher.find()){
            String protocolName = protocolMatcher.group(1);
            return BerryProtocol.get(protocolName);
        }
        return null;
    }

    private String getKeyByProtocol(String currentDep, BerryProtocol bp, AbstractProtocol protocol, String vRange) {
        // Splitting on "@", the protocol's toString form and ":" leaves the package name in the
        // first part.
        String[] split = currentDep.split("@" + bp.toString() + ":");
        String name = split[0];
        BerryDescriptor descriptor = new BerryDescriptor(name, bp, vRange);
        return protocol.genBerryKey(descriptor);
    }

    /**
     * Looks for an entry whose groupId and version equal the name and the version after the
     * protocol; groupId holds the package name as set in createBerryDependency. With several
     * matches the map's iteration order decides, and with none depToCheck keeps its
     * "name@protocol:version@" form.
     */
    private String extractDepToCheck(String currentDep, Map<String, DependencyInfo> flatDeps, String depToCheck, BerryProtocol bp) {
        String[] split = currentDep.split("@" + bp.toString() + ":");
        String name = split[0];
        String version = split[1];
        Optional<Map.Entry<String, DependencyInfo>> first = flatDeps.entrySet().stream().filter(dep -> dep.getValue().getGroupId().equals(name) && dep.getValue().getVersion().equals(version)).findFirst();
        if (first.isPresent()){
            depToCheck = first.get().getKey();
        }
        return depToCheck;
    }


    private String findZipInCache(File[] berryCache, String name, BerryProtocol protocol, String version) {
        String result = null;
        if (berryCache!=null){
            Optional<File> zipFile = Arrays.stream(berryCache).filter(file -> {
                String depName = name.replace("/", "-");
                String dep = MessageFormat.format(YARN_ZIP_PATTERN, depName, protocol, version).toLowerCase();
                String fileName = file.getName().toLowerCase();
                return fileName.startsWith(dep);
            }).findFirst();
            if (zipFile.isPresent()){
                result = zipFile.get().getPath();
            } else
                logger.debug("failed to find dependency {}-{}-{} in cache", name, protocol, version);
        }
        return result;
    }

    /**
     * The artifact id and file name are both "name-version.tgz", the group id is the bare package
     * name, and the optional flag comes from the descriptor as set by the lock parser.
     */
    private DependencyInfo createBerryDependency(String topFolder, String version, BerryDescriptor desc) {
        DependencyInfo d = new DependencyInfo();
        String name = desc.getName();
        String additionalSha1 = DependencyInfoUtils.calculateAdditionalSha1(name, version, DependencyType.NPM);
        String fileName = MessageFormat.format("{0}-{1}.tgz", name, version);
        d.setArtifactId(fileName);
        d.setGroupId(name);
        d.setVersion(version);
        d.setAdditionalSha1(additionalSha1);
        d.setDependencyType(DependencyType.NPM);
        d.setDependencyFile(Paths.get(topFolder, "package.json").toString());
        d.setFilename(fileName);
        d.setOptional(desc.isOptional());
        return d;
    }
}
