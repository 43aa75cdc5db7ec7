/*
 * Resolves the JavaScript dependencies of a folder tree of package.json files. rearrangeTopFolders
 * groups the found package.json files under the folder that should resolve them.
 * resolveDependencies gets one such top folder with its files, picks a collector from the files
 * present there, and wraps the projects returned, each mapped to its manifest path, in a
 * multi-project result. The remaining overrides tell the scan which manifests to look for and
 * which folders to skip.
 */
package org.lorlerix.agent.dependency.resolver.js;

import java.io.File;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.lorlerix.agent.api.model.AgentProjectInfo;
import org.lorlerix.agent.api.model.DependencyType;
import org.lorlerix.agent.dependency.resolver.AbstractDependencyResolver;
import org.lorlerix.agent.dependency.resolver.js.lerna.LernaNpmLockCollector;
import org.lorlerix.agent.dependency.resolver.js.lerna.LernaNpmLsCollector;
import org.lorlerix.agent.dependency.resolver.js.lerna.LernaUtils;
import org.lorlerix.agent.dependency.resolver.js.lerna.LernaYarnCollector;
import org.lorlerix.agent.dependency.resolver.js.lerna.dto.LernaJson;
import org.lorlerix.agent.dependency.resolver.js.npm.NpmLockCollector;
import org.lorlerix.agent.dependency.resolver.js.npm.NpmLsCollector;
import org.lorlerix.agent.dependency.resolver.js.pnpm.PnpmLockCollector;
import org.lorlerix.agent.dependency.resolver.js.yarn.YarnLockCollector;
import org.lorlerix.config.interfaces.EnableDependencyResolver;
import org.lorlerix.modules.ResolutionResult;
import org.lorlerix.utils.files.FilesUtils;
import org.lorlerix.utils.logger.LoggerFactory;

/**
 * The npm, pnpm, yarn and lerna projects of a folder. The files in the project folder choose the
 * collector: lerna.json, pnpm-lock.yaml, yarn.lock, else npm from its lock file
 * (npm.resolveLockFile, the default) or from 'npm ls'.
 */
@EnableDependencyResolver(enableFlags = "npm.resolveDependencies")
public class JSDependencyResolver extends AbstractDependencyResolver {

    private static final Logger logger = LoggerFactory.getLogger(JSDependencyResolver.class);
    private static final String PACKAGE_JSON = "package.json";
    private static final String LERNA_JSON = "lerna.json";
    private static final String PNPM_LOCK = "pnpm-lock.yaml";
    /**
     * A folder holding any of these files counts as a project root. It resolves its own
     * package.json and those below it that have no closer root.
     */
    private static final List<String> PROJECT_ROOT_FILES = Arrays.asList(LERNA_JSON, PNPM_LOCK, YarnLockCollector.YARN_LOCK,
            "package-lock.json", "npm-shrinkwrap.json");
    private final Map<String, Object> properties;

    public JSDependencyResolver(Map<String, Object> properties) {
        this.properties = properties;
    }

    @Override
    protected ResolutionResult resolveDependencies(String projectFolder, String topLevelFolder, Set<String> bomFiles) {
        logger.debug("JSDependencyResolver - resolveDependencies - {}", topLevelFolder);
        // properties must hold Boolean values for this key and the other flags read here; a
        // missing key throws NullPointerException on unboxing.
        boolean impactAnalysis = (boolean) properties.get("enableImpactAnalysis");
        Map<AgentProjectInfo, Path> projects;
        File lernaJson = new File(topLevelFolder, LERNA_JSON);
        // The checks run in this order, so lerna.json wins over every lock file. A folder with
        // both pnpm-lock.yaml and yarn.lock is read as pnpm.
        if (lernaJson.isFile()) {
            projects = collectLerna(lernaJson, topLevelFolder, bomFiles, impactAnalysis);
        } else if (new File(topLevelFolder, PNPM_LOCK).isFile()) {
            projects = new PnpmLockCollector(properties, JsDownloader.getInstance()).collect(bomFiles, logger);
        } else if (new File(topLevelFolder, YarnLockCollector.YARN_LOCK).isFile()) {
            projects = new YarnLockCollector(properties).collect(bomFiles, impactAnalysis);
        } else if ((boolean) properties.get("npm.resolveLockFile")) {
            projects = new NpmLockCollector(properties, JsDownloader.getInstance()).collect(bomFiles, logger, impactAnalysis,
                    (boolean) properties.get("quickMode"));
        } else {
            projects = new NpmLsCollector(properties, JsDownloader.getInstance()).collect(bomFiles, impactAnalysis);
        }
        // With no project found, each bom file is recorded as a manifest failure, yet the empty
        // result is still returned.
        if (projects.isEmpty()) {
            bomFiles.forEach(this::addManifestFailure);
        }
        ResolutionResult result = new ResolutionResult(projects, getExcludesOfManifestScan(), getDependencyType(), topLevelFolder);
        result.setMultiProject(true);
        return result;
    }

    private Map<AgentProjectInfo, Path> collectLerna(File lernaJson, String topFolder, Set<String> bomFiles, boolean impactAnalysis) {
        LernaJson lerna = FilesUtils.mapFileToClass(lernaJson, LernaJson.class);
        // An unreadable lerna.json is replaced by an empty one, so collection still runs with its
        // defaults.
        if (lerna == null) {
            logger.warn("Failed to parse {}", lernaJson);
            lerna = new LernaJson();
        }
        // The pre-step runs only when npm.runPreStep is set. A failure is only logged, and
        // collection goes on.
        if ((boolean) properties.get("npm.runPreStep") && !LernaUtils.runLernaPreStep(topFolder, (boolean) properties.get("npm.ignoreScripts"))) {
            logger.warn("lerna pre-step failed in {}", topFolder);
        }
        // Yarn is chosen when either the top-level client or the bootstrap command's npmClient
        // names it. Otherwise npm is read from the lock file or from npm ls, as outside lerna.
        if ("yarn".equals(lerna.getClient()) || "yarn".equals(lerna.getCommand().getBootstrap().getNpmClient())) {
            return new LernaYarnCollector(properties, lerna, topFolder).collect(bomFiles, impactAnalysis);
        }
        if ((boolean) properties.get("npm.resolveLockFile")) {
            return new LernaNpmLockCollector(properties, JsDownloader.getInstance(), lerna, topFolder)
                    .collect(bomFiles, logger, impactAnalysis, (boolean) properties.get("quickMode"));
        }
        return new LernaNpmLsCollector(properties, JsDownloader.getInstance(), lerna, topFolder).collect(bomFiles, impactAnalysis);
    }

    /**
     * A package.json belongs to the enclosing lerna.json folder (its workspaces, whatever their own
     * lock files), else to the nearest folder, its own included, that holds a lock file; one
     * without such a folder is a project of its own.
     */
    @Override
    protected Map<String, Set<String>> rearrangeTopFolders(Set<String> allBoms) {
        // Shorter paths come first, so a folder's package.json is placed before those in its
        // subfolders. A subfolder can then find its parent among the keys already made.
        List<String> sorted = allBoms.stream().sorted(Comparator.comparingInt(String::length)).collect(Collectors.toList());
        Map<String, Set<String>> result = new LinkedHashMap<>();
        for (String bom : sorted) {
            Path folder = Paths.get(bom).toAbsolutePath().getParent();
            String own = folder.toString();
            // Only folders already made keys count as parents, so an ancestor with a lock file but
            // no package.json is never chosen. Example: with /r/package.json and /r/lerna.json,
            // /r/a/package.json goes to /r even when /r/a has its own package-lock.json. Without
            // the lerna.json it goes to /r/a, and a /r/a/b/package.json with no lock file joins
            // the longest enclosing root, /r/a.
            String top = result.keySet().stream().filter(root -> folder.startsWith(root) && new File(root, LERNA_JSON).isFile()).findFirst()
                    .orElse(isProjectRoot(own) ? own : result.keySet().stream().filter(root -> folder.startsWith(root) && isProjectRoot(root))
                    .max(Comparator.comparingInt(String::length)).orElse(own));
            result.computeIfAbsent(top, key -> new LinkedHashSet<>()).add(bom);
        }
        return result;
    }

    private static boolean isProjectRoot(String folder) {
        return PROJECT_ROOT_FILES.stream().anyMatch(file -> new File(folder, file).isFile());
    }

    @Override
    protected Collection<String> getLanguageExcludes() {
        return Collections.emptyList();
    }

    @Override
    public Collection<String> getExcludesOfManifestScan() {
        // Keeps the package.json files of installed packages under node_modules from being taken
        // as projects.
        return Collections.singletonList("**/node_modules/**");
    }

    @Override
    public DependencyType getDependencyType() {
        return DependencyType.NPM;
    }

    @Override
    public String getDependencyTypeName() {
        return "npm";
    }

    @Override
    public Collection<String> getManifestFiles() {
        return Collections.singletonList(PACKAGE_JSON);
    }

    @Override
    public Collection<String> getSourceFileExtensions() {
        return Arrays.asList(".js", ".ts");
    }

    @Override
    public Collection<String> getRecommendationIncludes() {
        return Collections.emptyList();
    }

    @Override
    public String[] getBomPattern() {
        return new String[]{"**/" + PACKAGE_JSON};
    }

    @Override
    public String[] getValidateCommandParams() {
        // npm --version checks that npm can be started; on Windows the command is npm.cmd.
        return new String[]{JsUtils.NPM_COMMAND, "--version"};
    }

    @Override
    public void recommendationHandler(Set<String> filesSet, Map<String, Object> params) {
    }
}
