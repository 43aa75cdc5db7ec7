/*
 * Resolves the dependency trees of yarn projects. collect takes each main package.json and asks
 * collectDependencies for a tree; when that gives null or throws, it falls back to the
 * node_modules scan of npmFsCollector. collectDependencies sends a lock that holds "__metadata:"
 * to YarnBerryCollector and parses any other with parseYarn1Lock and collectYarn1. Both paths fill
 * the same three structures, the direct keys, the children of each key and the DependencyInfo of
 * each key, and DependencyInfoUtils turns these into a deduplicated tree. Problems are reported
 * through the shared ScaRes instance.
 */
package org.lorlerix.agent.dependency.resolver.js.yarn;

import java.io.File;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.lorlerix.agent.api.model.AgentProjectInfo;
import org.lorlerix.agent.api.model.DependencyInfo;
import org.lorlerix.agent.dependency.resolver.js.JsUtils;
import org.lorlerix.agent.dependency.resolver.js.npm.AbstractJsCollector;
import org.lorlerix.agent.dependency.resolver.js.npm.dto.NpmPackageJson;
import org.lorlerix.agent.dependency.resolver.js.yarn.dto.YarnDescriptor;
import org.lorlerix.agent.dependency.resolver.js.yarn.dto.YarnLockFile;
import org.lorlerix.agent.dependency.resolver.js.yarn.dto.YarnLockSection;
import org.lorlerix.agent.dependency.resolver.js.yarnberry.YarnBerryCollector;
import org.lorlerix.agent.utils.DependencyInfoUtils;
import org.lorlerix.utils.files.FilesUtils;
import org.lorlerix.utils.logger.LoggerFactory;
import org.lorlerix.utils.scaResults.ScaRes;
import org.lorlerix.utils.scaResults.enums.LevelEnum;
import org.lorlerix.utils.scaResults.enums.ResTypeEnum;

/**
 * Builds the dependency trees of yarn projects from yarn.lock: the v1 format here, Yarn Berry
 * (v2+, a YAML file with "__metadata") through YarnBerryCollector. Falls back to node_modules.
 */
public class YarnLockCollector extends AbstractJsCollector {

    private static final Logger logger = LoggerFactory.getLogger(YarnLockCollector.class);
    public static final String YARN_LOCK = "yarn.lock";
    /**
     * The presence of this text anywhere in the lock content selects the Berry parser.
     */
    private static final String BERRY_METADATA = "__metadata:";
    // the sha1 that yarn v1 appends to a registry tarball URL
    private static final Pattern RESOLVED_SHA1 = Pattern.compile("#([0-9a-f]{40})$");
    /**
     * Shared result sink; each skipped or failed step records a result against the package.json
     * path.
     */
    private final ScaRes scaRes;

    public YarnLockCollector(Map<String, Object> properties) {
        super(properties);
        this.scaRes = ScaRes.getInstance();
    }

    /**
     * One project for each main package.json; workspaces are parts of their root's project.
     */
    public Map<AgentProjectInfo, Path> collect(Set<String> dependencyFiles, boolean isEnabledImpactAnalysis) {
        logger.debug("YarnLockCollector - collect - Start");
        Map<AgentProjectInfo, Path> projects = new HashMap<>();
        for (String packageJson : extractMainPackageJsons(dependencyFiles)) {
            File jsonFile = new File(packageJson);
            // Stays null when collectDependencies throws, so an exception and a null result both
            // reach the fallback.
            List<DependencyInfo> dependencies = null;
            try {
                dependencies = collectDependencies(jsonFile);
            } catch (Exception e) {
                logger.debug("Failed to run yarn resolution", e);
                scaRes.addProjRes(packageJson, "yarn", LevelEnum.ERROR, ResTypeEnum.EXCEPTION, e.getMessage());
            }
            if (dependencies == null) {
                // Fallback: the file-system collector scans the folder of this manifest, with the
                // manifest marked as its root.
                npmFsCollector.setRootManifest(packageJson);
                dependencies = npmFsCollector.collectDependencies(packageJson, jsonFile.getParent());
            }
            // The fallback can also give null; then this manifest adds no project.
            if (dependencies != null) {
                projects.putAll(JsUtils.createProject(dependencies, jsonFile));
            }
        }
        logger.debug("YarnLockCollector - collect - End");
        return projects;
    }

    /**
     * Null when there is no usable yarn.lock or package.json.
     */
    public List<DependencyInfo> collectDependencies(File packageJson) {
        // getAbsoluteFile keeps the parent non-null for a bare name such as "package.json".
        String folder = packageJson.getAbsoluteFile().getParent();
        File lock = new File(folder, YARN_LOCK);
        // A missing lock is only INFO, because collect then tries the fallback.
        if (!lock.isFile()) {
            scaRes.addProjRes(packageJson.getPath(), "yarn", LevelEnum.INFO, ResTypeEnum.FILE_NOT_FOUND,
                    "No *yarn.lock* found in *" + folder + "*. Attempting the fallback resolution.", true);
            return null;
        }
        NpmPackageJson pkg = JsUtils.parsePackageJson(packageJson);
        String content = FilesUtils.readAsString(lock.getPath());
        // A lock that cannot be read is reported under the same invalid package.json message.
        if (pkg == null || content == null) {
            scaRes.addProjRes(packageJson.getPath(), "yarn", LevelEnum.ERROR, ResTypeEnum.FILE_PARSING, "Invalid package.json file: " + packageJson);
            return null;
        }
        // LinkedHashSet keeps the order searchWorkspaces returns and drops duplicate paths.
        Set<String> workspaces = new LinkedHashSet<>(Arrays.asList(JsUtils.searchWorkspaces(folder, pkg.getWorkspaces())));
        Set<String> directs = new HashSet<>();
        Map<String, Set<String>> dep2children = new HashMap<>();
        Map<String, DependencyInfo> flatDeps = new HashMap<>();
        boolean parsed;
        if (content.contains(BERRY_METADATA)) {
            // The Berry path gets the direct keys up front as name@range; the v1 path fills
            // directs itself after mapping ranges to resolved versions.
            directs.addAll(JsUtils.generateKeys(JsUtils.extractJsonDependencies(pkg, includeDevDependencies)));
            parsed = new YarnBerryCollector(includeDevDependencies).collectDependencies(folder, workspaces, lock, directs,
                    dep2children, flatDeps, pkg.getResolutions());
        } else {
            // parseYarn1Lock returns null for a malformed file, which collectYarn1 turns into
            // false.
            parsed = collectYarn1(folder, pkg, workspaces, parseYarn1Lock(content, lock.getPath()), directs, dep2children, flatDeps);
        }
        if (!parsed) {
            logger.error("invalid yarn.lock file: {}", lock.getPath());
            scaRes.addProjRes(packageJson.getPath(), "yarn", LevelEnum.INFO, ResTypeEnum.INVALID_FILE,
                    "Invalid lock file detected: [*" + lock.getPath() + "*]. Attempting the fallback resolution.", true);
            return null;
        }
        List<DependencyInfo> tree = new ArrayList<>(DependencyInfoUtils.buildHierarchyTreeDeduped(directs, dep2children, flatDeps));
        // With impact analysis on, deduplicated nodes are kept even when removeDuplicates is set.
        if (removeDuplicates && !enableImpactAnalysis) {
            JsUtils.removeDeduped(tree);
        }
        return tree;
    }

    /**
     * Keys every section by name@version; the descriptors ("name@range") that lead to it are mapped
     * to that key. Workspaces are direct nodes with their own dependencies as children.
     */
    private boolean collectYarn1(String folder, NpmPackageJson pkg, Set<String> workspaces, YarnLockFile lockFile,
                                 Set<String> directs, Map<String, Set<String>> dep2children, Map<String, DependencyInfo> flatDeps) {
        // Null means parseYarn1Lock rejected the file.
        if (lockFile == null) {
            return false;
        }
        Map<String, String> descToKey = new HashMap<>();
        Set<String> optionals = new HashSet<>();
        // First pass: fills descToKey completely, because the second pass resolves child ranges
        // that may point to sections appearing later in the file.
        lockFile.getDependencies().forEach((desc, section) -> {
            String key = JsUtils.genKey(desc.getName(), section.getVersion());
            descToKey.put(JsUtils.genKey(desc.getName(), desc.getRange()), key);
            // Several descriptors share one section, and separate sections can resolve to the same
            // version; only the first one creates the DependencyInfo.
            if (!flatDeps.containsKey(key)) {
                DependencyInfo dep = JsUtils.createDependency(folder, section.getVersion(), desc.getName());
                // A missing resolved field becomes an empty string, which never matches, so sha1
                // stays unset.
                Matcher sha1 = RESOLVED_SHA1.matcher(StringUtils.defaultString(section.getResolved()));
                if (sha1.find()) {
                    dep.setSha1(sha1.group(1));
                }
                flatDeps.put(key, dep);
            }
            // Collected as name@range here and mapped to resolved keys after the loop.
            optionals.addAll(JsUtils.generateKeys(section.getOptionalDependencies()));
        });
        // Second pass: each section's dependencies and optional dependencies alike become resolved
        // keys, and mapKeys drops ranges that have no lock entry.
        lockFile.getDependencies().forEach((desc, section) -> {
            Set<String> children = JsUtils.generateKeys(section.getDependencies());
            children.addAll(JsUtils.generateKeys(section.getOptionalDependencies()));
            // Every descriptor of a section puts equal child sets under the same key, so later
            // puts only repeat earlier ones.
            dep2children.put(descToKey.get(JsUtils.genKey(desc.getName(), desc.getRange())), mapKeys(children, descToKey));
        });
        optionals.addAll(JsUtils.generateKeys(pkg.getOptionalDependencies()));
        // mapKeys only returns values of descToKey, and each of those got a flatDeps entry in the
        // first pass, so this get always finds one.
        mapKeys(optionals, descToKey).forEach(key -> flatDeps.get(key).setOptional(true));
        // Root manifest ranges are resolved through the lock; a range missing from the lock gives
        // no direct node.
        directs.addAll(mapKeys(JsUtils.generateKeys(JsUtils.extractJsonDependencies(pkg, includeDevDependencies)), descToKey));
        for (String workspace : workspaces) {
            NpmPackageJson wsPkg = JsUtils.parsePackageJson(new File(workspace));
            // A workspace without a readable manifest or a name is skipped.
            if (wsPkg == null || StringUtils.isBlank(wsPkg.getName())) {
                continue;
            }
            String version = StringUtils.defaultIfBlank(wsPkg.getVersion(), "0.0.0");
            String key = JsUtils.genKey(wsPkg.getName(), version);
            DependencyInfo wsDep = JsUtils.createDependency(folder, version, wsPkg.getName());
            wsDep.setSystemPath(workspace);
            // Replaces any lock entry with the same key, so the node carries the workspace path.
            flatDeps.put(key, wsDep);
            // Workspace children resolve through the same descToKey as the root's.
            dep2children.put(key, mapKeys(JsUtils.generateKeys(JsUtils.extractJsonDependencies(wsPkg, includeDevDependencies)), descToKey));
            directs.add(key);
        }
        return true;
    }

    /**
     * Translates name@range keys to resolved name@version keys. Keys with no lock entry are
     * dropped, and two ranges that resolve to one version collapse to one key.
     */
    private static Set<String> mapKeys(Set<String> descKeys, Map<String, String> descToKey) {
        Set<String> result = new HashSet<>();
        descKeys.stream().map(descToKey::get).filter(key -> key != null).forEach(result::add);
        return result;
    }

    /**
     * The yarn.lock v1 format: unindented headers of comma-separated descriptors ending in ':',
     * fields indented by two spaces ('version "1.0.0"'), dependency lists by four. Null when a line
     * does not fit it or a section has no version.
     */
    YarnLockFile parseYarn1Lock(String content, String lockPath) {
        YarnLockFile lockFile = new YarnLockFile();
        lockFile.setDependencyFile(lockPath);
        YarnLockSection section = null;
        Map<String, String> list = null;
        // Splits on both LF and CRLF line endings.
        for (String line : content.split("\\r?\\n")) {
            if (StringUtils.isBlank(line) || line.startsWith("#")) {
                continue;
            }
            // Counts only leading spaces; a tab does not count as indentation.
            int indent = line.length() - StringUtils.stripStart(line, " ").length();
            String trimmed = line.trim();
            if (indent == 0) {
                // Any unindented line that is not a header rejects the whole file.
                if (!trimmed.endsWith(":")) {
                    logger.debug("parseYarn1Lock - unexpected line: {}", line);
                    return null;
                }
                section = new YarnLockSection();
                // A header such as 'lodash@^4.0.0, lodash@^4.17.0:' gives two descriptors that
                // share this one section object.
                for (String descriptor : StringUtils.removeEnd(trimmed, ":").split(",")) {
                    YarnDescriptor yarnDescriptor = JsUtils.parseYarn1LockDescriptor(descriptor);
                    lockFile.getDependencies().put(yarnDescriptor, section);
                }
                // A new header closes any open dependency list.
                list = null;
            } else if (section == null) {
                return null;
            } else if (indent == 2 && trimmed.endsWith(":")) {
                String name = StringUtils.removeEnd(trimmed, ":");
                list = "dependencies".equals(name) ? section.getDependencies()
                        : "optionalDependencies".equals(name) ? section.getOptionalDependencies() : new HashMap<>();
            } else {
                // A line like 'version "1.0.0"' gives ["version", "1.0.0"].
                String[] pair = splitPair(trimmed);
                if (indent == 2) {
                    // A field line closes the open list, so deeper lines after it are not taken as
                    // dependencies.
                    list = null;
                    if ("version".equals(pair[0])) {
                        section.setVersion(pair[1]);
                    } else if ("resolved".equals(pair[0])) {
                        section.setResolved(pair[1]);
                    } else if ("integrity".equals(pair[0])) {
                        section.setIntegrity(pair[1]);
                    }
                } else if (list != null) {
                    // Only lines deeper than two spaces under an open list get here; other deep
                    // lines are ignored.
                    list.put(pair[0], pair[1]);
                }
            }
        }
        // allMatch is true for a lock with no sections, which is then returned as an empty file.
        boolean complete = lockFile.getDependencies().values().stream().allMatch(s -> StringUtils.isNotBlank(s.getVersion()));
        return complete ? lockFile : null;
    }

    // 'name "value"' or '"@s/name" value' -> [name, value] without quotes
    private static String[] splitPair(String line) {
        // Splits at the first space; a line with no space gives the whole line as name and an
        // empty value.
        String name = StringUtils.substringBefore(line, " ");
        String value = StringUtils.substringAfter(line, " ").trim();
        return new String[]{StringUtils.strip(name, "\""), StringUtils.strip(value, "\"")};
    }
}
