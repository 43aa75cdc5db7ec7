/*
 * Helpers shared by the JavaScript collectors. They read package.json files, find npm workspaces
 * and build npm DependencyInfo nodes and projects. They also follow node's module lookup through
 * nested node_modules folders and build the name@version keys that link lock-file entries to
 * dependencies. All members are static and keep no state between calls.
 */
package org.lorlerix.agent.dependency.resolver.js;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.MessageFormat;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.lorlerix.agent.api.model.AgentProjectInfo;
import org.lorlerix.agent.api.model.Coordinates;
import org.lorlerix.agent.api.model.DependencyInfo;
import org.lorlerix.agent.api.model.DependencyType;
import org.lorlerix.agent.dependency.resolver.js.npm.dto.NpmPackageJson;
import org.lorlerix.agent.dependency.resolver.js.yarn.dto.YarnDescriptor;
import org.lorlerix.agent.utils.DependencyInfoUtils;
import org.lorlerix.utils.Constants;
import org.lorlerix.utils.OsUtils;
import org.lorlerix.utils.files.FilesScanner;
import org.lorlerix.utils.files.FilesUtils;
import org.lorlerix.utils.logger.LoggerFactory;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

/**
 * Helpers shared by the npm, pnpm, yarn and lerna collectors.
 */
public class JsUtils {

    private static final Logger logger = LoggerFactory.getLogger(JsUtils.class);

    /**
     * On Windows, npm and yarn are started through their .cmd wrappers.
     */
    public static final String NPM_COMMAND = OsUtils.isWindows() ? "npm.cmd" : "npm";
    public static final String YARN_COMMAND = OsUtils.isWindows() ? "yarn.cmd" : "yarn";
    private static final String PACKAGE_JSON = "package.json";
    private static final String NODE_MODULES = "node_modules";

    private JsUtils() {}

    /**
     * The package.json files of the npm workspaces that the given package.json files declare.
     */
    public static Set<String> filterNpmWorkspaceBomFiles(Set<String> bomFiles) {
        // Files that can't be read or declare no workspaces add nothing. The result has no order
        // and no duplicates.
        Set<String> workspaces = new HashSet<>();
        for (String bomFile : bomFiles) {
            NpmPackageJson pkg = parsePackageJson(new File(bomFile));
            if (pkg != null && pkg.getWorkspaces() != null && !pkg.getWorkspaces().isEmpty()) {
                String folder = new File(bomFile).getParent();
                // Globs are matched under the folder of the declaring package.json, so the paths
                // found begin with that folder.
                workspaces.addAll(Arrays.asList(searchWorkspaces(folder, pkg.getWorkspaces())));
            }
        }
        return workspaces;
    }

    public static Set<String> removeWorkspaces(Set<String> bomFiles, Set<String> workspaces) {
        // Both sides are compared as absolute normalized paths, so "app/./pkg/package.json"
        // matches its absolute form. The order of bomFiles is kept.
        Set<String> canonical = workspaces.stream().map(JsUtils::canonical).collect(Collectors.toSet());
        return bomFiles.stream().filter(bom -> !canonical.contains(canonical(bom)))
                .collect(Collectors.toCollection(LinkedHashSet::new));
    }

    /**
     * The package.json files (full paths) of the folders that the globs name under folder.
     */
    public static String[] searchWorkspaces(String folder, List<String> globs) {
        if (globs == null || globs.isEmpty()) {
            return new String[0];
        }
        String[] includes = globs.stream().map(glob -> StringUtils.removeEnd(StringUtils.removeStart(glob, "./"), "/") + "/" + PACKAGE_JSON)
                .toArray(String[]::new);
        // Folders matching the node_modules pattern are left out, so installed packages are not
        // taken as workspaces.
        String[] found = new FilesScanner().getDirectoryContent(folder, includes, new String[]{Constants.NODE_MODULES_PATTERN}, false, false, false);
        return Arrays.stream(found).map(relative -> Paths.get(folder, relative).toString()).toArray(String[]::new);
    }

    /**
     * One project, named as the package.json names it, holding the dependency trees.
     */
    public static Map<AgentProjectInfo, Path> createProject(List<DependencyInfo> dependencies, File packageJson) {
        AgentProjectInfo project = new AgentProjectInfo();
        NpmPackageJson pkg = parsePackageJson(packageJson);
        // Without a readable file or a name in it, the project is named after the enclosing
        // folder, e.g. "app" for /x/app/package.json. The version comes from the file only when it
        // can be read.
        String name = pkg != null && StringUtils.isNotBlank(pkg.getName()) ? pkg.getName() : packageJson.getAbsoluteFile().getParentFile().getName();
        project.setCoordinates(new Coordinates(null, name, pkg != null ? pkg.getVersion() : null));
        project.setDependencies(dependencies);
        Map<AgentProjectInfo, Path> result = new HashMap<>();
        result.put(project, packageJson.toPath());
        return result;
    }

    /**
     * Null when the file does not hold the JSON of the class.
     */
    public static <T> T parseLsOutput(File output, Class<T> clazz) {
        if (output == null || !output.isFile()) {
            return null;
        }
        try {
            // Unknown JSON fields are ignored, so output with extra fields still maps; any other
            // parse error gives null.
            ObjectMapper mapper = new ObjectMapper().configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
            return mapper.readValue(output, clazz);
        } catch (Exception e) {
            logger.debug("Failed to parse {} as {}: {}", output, clazz.getSimpleName(), e.getMessage());
            return null;
        }
    }

    /**
     * Drops the nodes marked deduped, at every level.
     */
    public static void removeDeduped(Collection<DependencyInfo> dependencies) {
        // The collection and every children collection must be modifiable. Children of a removed
        // node are not visited.
        dependencies.removeIf(DependencyInfo::isDeduped);
        dependencies.forEach(dep -> removeDeduped(dep.getChildren()));
    }

    /**
     * Queues the sha1 lookup of each dependency whose key has a resolved URL; the caller runs them.
     */
    public static void enrichSha1Npm7(Map<String, DependencyInfo> keyToDependency, Map<String, String> keyToResolved, JsDownloader downloader) {
        keyToDependency.forEach((key, dep) -> {
            String resolved = keyToResolved.get(key);
            // Keys without a resolved URL, and dependencies that already have a sha1, are not
            // queued. Nothing is fetched until the downloader's runSha1ThreadCollection is called.
            if (StringUtils.isNotBlank(resolved) && StringUtils.isBlank(dep.getSha1())) {
                NpmPackageJson pkg = new NpmPackageJson();
                pkg.setName(dep.getGroupId());
                pkg.setVersion(dep.getVersion());
                pkg.setResolved(resolved);
                downloader.addToSha1ThreadsCollection(dep, pkg);
            }
        });
    }

    /**
     * Null when the file is missing or is not JSON.
     */
    public static NpmPackageJson parsePackageJson(File packageJson) {
        if (packageJson == null || !packageJson.isFile()) {
            return null;
        }
        return FilesUtils.mapFileToClass(packageJson, NpmPackageJson.class);
    }

    public static Set<String> extractJsonDependencyNames(NpmPackageJson pkg, boolean includeDev) {
        // The order follows the HashMap, not the package.json.
        return new LinkedHashSet<>(extractJsonDependencies(pkg, includeDev).keySet());
    }

    /**
     * Name to range of dependencies and optionalDependencies, and devDependencies when asked.
     */
    public static Map<String, String> extractJsonDependencies(NpmPackageJson pkg, boolean includeDev) {
        Map<String, String> result = new HashMap<>();
        // Later maps overwrite earlier ones, so optionalDependencies wins, then dependencies, then
        // devDependencies. E.g. a dev "^1.0.0" and a dependency "^2.0.0" give "^2.0.0". pkg must
        // not be null.
        if (includeDev && pkg.getDevDependencies() != null) {
            result.putAll(pkg.getDevDependencies());
        }
        if (pkg.getDependencies() != null) {
            result.putAll(pkg.getDependencies());
        }
        if (pkg.getOptionalDependencies() != null) {
            result.putAll(pkg.getOptionalDependencies());
        }
        return result;
    }

    /**
     * The folders ("node_modules/name") of the direct dependencies; null when the package.json
     * can't be read.
     */
    public static Set<String> retrieveDirectDependencies(File packageJson, boolean includeDev) {
        NpmPackageJson pkg = parsePackageJson(packageJson);
        if (pkg == null) {
            return null;
        }
        // A scoped name "@s/n" gives "node_modules/@s/n", written with the platform separator.
        return extractJsonDependencyNames(pkg, includeDev).stream().map(name -> Paths.get(NODE_MODULES, name).toString())
                .collect(Collectors.toCollection(LinkedHashSet::new));
    }

    /**
     * A dependency of an installed package.json at jsonFile.
     */
    public static DependencyInfo createDependencyInfo(NpmPackageJson pkg, File jsonFile) {
        DependencyInfo dependency = createDependency(null, pkg.getVersion(), pkg.getName());
        // No dependency file is set, only the absolute path of the installed package.json.
        dependency.setSystemPath(jsonFile.getAbsolutePath());
        return dependency;
    }

    /**
     * An npm dependency name@version; topFolder, when given, holds its package.json.
     */
    public static DependencyInfo createDependency(String topFolder, String version, String name) {
        // E.g. "lodash" and "4.17.21" give the file name "lodash-4.17.21.tgz". MessageFormat
        // prints a null argument as "null".
        String fileName = MessageFormat.format("{0}-{1}.tgz", name, version);
        DependencyInfo dependency = new DependencyInfo(name, fileName, version);
        dependency.setFilename(fileName);
        dependency.setDependencyType(DependencyType.NPM);
        if (topFolder != null) {
            dependency.setDependencyFile(Paths.get(topFolder, PACKAGE_JSON).toString());
        }
        if (name != null && version != null) {
            // The additional sha1 is derived from the lowercased name and version, so letter case
            // does not change it. It is skipped when either is null.
            dependency.setAdditionalSha1(DependencyInfoUtils.calculateAdditionalSha1(name.toLowerCase(), version.toLowerCase(), DependencyType.NPM));
        }
        return dependency;
    }

    /**
     * Where node finds the dependencies of the package at path: its own node_modules, then those of
     * each enclosing package. Paths are in the form of path (relative to topFolder or absolute).
     */
    public static Set<String> findChildrenPaths(String topFolder, NpmPackageJson pkg, String path) {
        Set<String> result = new HashSet<>();
        // Only dependencies and optionalDependencies are followed. Example: path "node_modules/a"
        // with dependency "b" tries "node_modules/a/node_modules/b", then "node_modules/b". The
        // first that holds a package.json is kept, and a name found nowhere is left out.
        for (String name : extractJsonDependencyNames(pkg, false)) {
            String current = path;
            while (current != null) {
                String candidate = Paths.get(current, NODE_MODULES, name).toString();
                // Candidates are checked under topFolder, or under the working folder when it is
                // null. The result keeps them in path's form.
                Path candidateJson = Paths.get(topFolder == null ? "" : topFolder).resolve(candidate).resolve(PACKAGE_JSON);
                if (Files.exists(candidateJson)) {
                    result.add(candidate);
                    break;
                }
                // A path with no node_modules segment, such as a workspace folder, gives null
                // here, so only its own node_modules is checked.
                current = enclosingPackage(current);
            }
        }
        return result;
    }

    // "node_modules/a/node_modules/b" -> "node_modules/a"; "node_modules/a" -> ""; "" -> null
    private static String enclosingPackage(String path) {
        if (path.isEmpty()) {
            return null;
        }
        String normalized = path.replace('\\', '/');
        // The index is found in a copy with forward slashes. The copy has the same length, so the
        // index also cuts the original path.
        int idx = normalized.lastIndexOf(NODE_MODULES + "/");
        if (idx < 0) {
            return null;
        }
        return StringUtils.removeEnd(path.substring(0, idx), File.separator);
    }

    public static String genKey(String name, String version) {
        return name + "@" + version;
    }

    /**
     * The keys of a name to range map; the default "npm:" protocol of Yarn Berry ranges is left out.
     */
    public static Set<String> generateKeys(Map<String, String> dependencies) {
        Set<String> keys = new HashSet<>();
        if (dependencies != null) {
            // E.g. "a" with "npm:^1.2.0" gives "a@^1.2.0"; a null map gives an empty set.
            dependencies.forEach((name, range) -> keys.add(genKey(name, StringUtils.removeStart(range, "npm:"))));
        }
        return keys;
    }

    /**
     * "@scope/name@^1.0.0" (quotes allowed) gives name "@scope/name" and range "^1.0.0".
     */
    public static YarnDescriptor parseYarn1LockDescriptor(String descriptor) {
        String clean = descriptor.replace("\"", "").trim();
        // The search starts at index 1 so that a scope's leading '@' is not taken as the
        // separator. With no later '@', the whole text is the name and the range is empty.
        int at = clean.indexOf('@', 1);
        if (at < 0) {
            return new YarnDescriptor(clean, "");
        }
        return new YarnDescriptor(clean.substring(0, at), clean.substring(at + 1));
    }

    private static String canonical(String path) {
        // Makes the path absolute against the working folder and removes "." and ".." segments;
        // links are not resolved.
        return new File(path).getAbsoluteFile().toPath().normalize().toString();
    }
}
