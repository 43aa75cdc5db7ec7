/*
 * Resolves globally installed npm packages by treating each directory that holds a node_modules
 * folder as one project. Matched package.json files under node_modules are grouped by the
 * directory above their outermost node_modules segment. Each group is resolved once: the top-level
 * package folders directly inside that node_modules are found on disk and handed to the shared
 * file-system collector, which builds the dependency tree. A set kept on the instance records
 * folders already resolved, so later calls for the same folder return an empty result.
 */
package org.lorlerix.agent.dependency.resolver.js.npm.global;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.lorlerix.agent.api.model.DependencyInfo;
import org.lorlerix.agent.api.model.DependencyType;
import org.lorlerix.agent.dependency.resolver.AbstractDependencyResolver;
import org.lorlerix.agent.dependency.resolver.js.JsDownloader;
import org.lorlerix.agent.dependency.resolver.js.npm.NpmFsCollector;
import org.lorlerix.agent.utils.DependencyInfoUtils;
import org.lorlerix.config.interfaces.EnableDependencyResolver;
import org.lorlerix.modules.ResolutionResult;
import org.lorlerix.utils.OsUtils;
import org.lorlerix.utils.files.FilesScanner;
import org.lorlerix.utils.logger.LoggerFactory;

@EnableDependencyResolver(enableFlags = "npm.resolveGlobalPackages", disableFlags = "quickMode")
public class NpmGlobalDependencyResolver extends AbstractDependencyResolver {

    private final Logger logger = LoggerFactory.getLogger(NpmGlobalDependencyResolver.class);

    private static final String NPM_GLOBAL = "NpmGlobal";
    private final NpmFsCollector npmFsCollector;
    /**
     * Top folders this instance has already resolved. The set is never cleared, so each folder
     * yields a tree at most once per instance.
     */
    private final Set<String> resolvedNodeModulesDirs;

    /**
     * These defaults make the collector leave out dev dependencies, keep duplicate entries and
     * turn impact analysis off.
     */
    public NpmGlobalDependencyResolver() {
        Map<String, Object> properties = new HashMap<>();
        properties.put("npm.includeDevDependencies", false);
        properties.put("npm.removeDuplicateDependencies", false);
        properties.put("enableImpactAnalysis", false);
        this.npmFsCollector = new NpmFsCollector(properties, JsDownloader.getInstance());
        resolvedNodeModulesDirs = new HashSet<>();
    }

    public NpmGlobalDependencyResolver(Map<String, Object> properties) {
        this.npmFsCollector = new NpmFsCollector(properties, JsDownloader.getInstance());
        resolvedNodeModulesDirs = new HashSet<>();
    }

    @Override
    public Collection<String> getExcludesOfManifestScan() {
        return Collections.emptyList();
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
        // Keys each BOM by its top folder plus node_modules. For example,
        // /usr/lib/node_modules/a/node_modules/b/package.json is grouped under
        // /usr/lib/node_modules, so every package of one global install lands in one group.
        return allBoms.stream().collect(Collectors.groupingBy(bom -> Paths.get(extractTopFolder(bom), "node_modules").toString(), Collectors.toSet()));
    }

    @Override
    public Collection<String> getSourceFileExtensions() {
        return Collections.emptyList();
    }

    @Override
    public String[] getValidateCommandParams() {
        return new String[0];
    }

    @Override
    public DependencyType getDependencyType() {
        return DependencyType.NPM;
    }

    @Override
    public String getDependencyTypeName() {
        return NPM_GLOBAL;
    }

    @Override
    public Collection<String> getManifestFiles() {
        return Collections.singletonList("package.json");
    }

    @Override
    public String[] getBomPattern() {
        return new String[]{"**/node_modules/**/package.json"};
    }

    @Override
    public Collection<String> getLanguageExcludes() {
        return Collections.emptyList();
    }

    @Override
    public ResolutionResult resolveDependencies(String projectFolder, String topLevelFolder, Set<String> bomFiles) {
        logger.debug("NpmGlobalDependencyResolver - resolveDependencies - START - {}", topLevelFolder);

        String topFolder = extractTopFolder(topLevelFolder);
        // The group key is reduced back to its top folder here, and a folder seen before gets an
        // empty result so its packages are not reported twice. The folder is marked before
        // collection runs, so a failed collection is not retried by a later call.
        if (resolvedNodeModulesDirs.contains(topFolder)) {
            logger.debug("NpmGlobalDependencyResolver - resolveDependencies - END - skipping - {}", topLevelFolder);
            return new ResolutionResult(Collections.emptyList(), Collections.emptyList(), getDependencyType(), topLevelFolder);
        } else {
            resolvedNodeModulesDirs.add(topFolder);
        }
        logger.debug("NpmGlobalDependencyResolver - resolveDependencies - top folder: {}", topFolder);

        Set<String> topDeps = findTopDeps(topFolder);
        Collection<DependencyInfo> tree = npmFsCollector.collectDependencies(topDeps, null, topFolder);
        // A null tree from the collector becomes an empty list, so the size count and the result
        // still work.
        if (tree == null) {
            logger.debug("NpmGlobalDependencyResolver - resolveDependencies - failed to build tree");
            tree = Collections.emptyList();
        }
        int size = DependencyInfoUtils.countTreeSize(tree);
        logger.debug("NpmGlobalDependencyResolver - resolveDependencies - END - {}", size);
        return new ResolutionResult(tree, Collections.emptyList(), getDependencyType(), topLevelFolder);
    }


    /**
     * Returns the directories of packages sitting directly in topFolder/node_modules, including
     * scoped packages one level under an @ folder. Packages nested inside another node_modules are
     * excluded, and each match is mapped from its package.json to its parent directory.
     */
    Set<String> findTopDeps(String topFolder) {
        String[] includes = {"node_modules/*/package.json", "node_modules/@*/*/package.json"};
        String[] excludes = {"node_modules/**/node_modules/**"};
        return Arrays.stream(new FilesScanner().getDirectoryContentByFileWalker(topFolder, includes, excludes, !OsUtils.isWindows(), false, false, false))
                .map(f -> Paths.get(f).getParent().toString())
                .collect(Collectors.toSet());
    }

    String extractTopFolder(String topLevelFolder) {
        String result = null;
        // Split the path into segments
        Path current = Paths.get(topLevelFolder);
        // Iterate through the path segments and look for "node_modules"
        while (current.getNameCount() > 0) {
            // The walk runs from the last segment up to the root, and at every node_modules
            // segment it records the path above it. The last record wins, so the result is the
            // path before the first node_modules: /usr/lib/node_modules/a/node_modules/b first
            // gives /usr/lib/node_modules/a, then /usr/lib. With no node_modules segment the
            // result stays null.
            boolean isNodeModules = "node_modules".equals(current.getFileName().toString());
            current = current.getParent();
            if (isNodeModules) {
                result = current.toString();
            }
        }
        return result;
    }

}
