/*
 * Resolves Swift package dependencies for each Package.swift manifest it is given and packs them,
 * together with exclude patterns, into one ResolutionResult. For each manifest it points the
 * shared SwiftExecutor at that manifest and asks for the nested tree from the show-dependencies
 * command. On any exception it falls back to the flat list read from Package.resolved beside the
 * manifest. After all manifests are done it builds the exclude list according to the
 * ignoreSourceFiles setting. It also supplies the manifest glob and the version-check command, and
 * it turns on swift.resolveDependencies when a scan finds a Package.swift.
 */
package org.lorlerix.agent.dependency.resolver.swift;

import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.lorlerix.agent.api.model.DependencyInfo;
import org.lorlerix.agent.api.model.DependencyType;
import org.lorlerix.agent.dependency.resolver.AbstractDependencyResolver;
import org.lorlerix.config.interfaces.EnableDependencyResolver;
import org.lorlerix.config.interfaces.EnableRecommendation;
import org.lorlerix.modules.ResolutionResult;
import org.lorlerix.utils.logger.LoggerFactory;

@EnableRecommendation(prefix = "swift")
@EnableDependencyResolver(enableFlags = "swift.resolveDependencies")
public class SwiftDependencyResolver extends AbstractDependencyResolver {

    private final Logger logger = LoggerFactory.getLogger(SwiftDependencyResolver.class);
    private SwiftExecutor swiftExecutor;
    /**
     * Read only by setExcludedPatterns; when it is false, which is the default from the
     * no-argument constructor, the .build folder is passed on as the ignored folder.
     */
    private boolean ignoreSourceFiles;
    /**
     * Filled by setExcludedPatterns, and this same list is handed to the ResolutionResult.
     */
    private final List<String> excludedPatterns;

    private static final String SWIFT_EXT = ".swift";
    private static final String SWIFT_BUILD_FOLDER = ".build";

    /* --- Constructors --- */

    public SwiftDependencyResolver() {
        this.swiftExecutor = new SwiftExecutor();
        this.excludedPatterns = new LinkedList<>();
    }

    public SwiftDependencyResolver(Map<String, Object> properties) {
        this.swiftExecutor = new SwiftExecutor();
        // The map must hold a Boolean under this key: a missing key unboxes null and throws
        // NullPointerException, and a value of another type throws ClassCastException.
        this.ignoreSourceFiles = (boolean) properties.get("swift.ignoreSourceFiles");
        this.excludedPatterns = new LinkedList<>();
    }

    @Override
    protected ResolutionResult resolveDependencies(String projectFolder, String topLevelFolder, Set<String> bomFiles) {
        logger.debug("SwiftDependencyResolver - resolveDependencies - START - {}", topLevelFolder);
        List<DependencyInfo> allDependencies = new ArrayList<>();
        for (String manifestFilePath : bomFiles) {
            // The manifest's absolute parent folder is the working directory for the swift command
            // and the place where Package.resolved is looked up.
            String projectDirectory = Paths.get(manifestFilePath).getParent().toAbsolutePath().toString();
            Collection<DependencyInfo> dependencies;
            try {
                // Set before each manifest so that any ScaRes entries the executor records are
                // filed under this manifest.
                swiftExecutor.setRootManifest(manifestFilePath);
                dependencies = swiftExecutor.getDependencyTreeFromShowDependenciesCommand(projectDirectory);
            } catch (Exception e) {
                logger.warn("SwiftExecuter - No dependencies found using show-dependencies command (error: " + e.getMessage() + "); Falling-back to get dependencies from resolved file (flat tree).");
                try {
                    dependencies = swiftExecutor.getDependencyTreeFromResolvedFile(projectDirectory);
                } catch (Exception ex) {
                    logger.warn("SwiftExecuter - No dependencies found using resolved file: " + ex.getMessage());
                    // When both sources fail for one manifest, the whole call returns null and no
                    // ResolutionResult is built.
                    return null;
                }
            }
            allDependencies.addAll(dependencies);
        }

        // Exclude patterns are set once, after the loop, from the project and top-level folders
        // rather than from any single manifest.
        setExcludedPatterns(projectFolder, topLevelFolder);
        logger.debug("SwiftDependencyResolver - resolveDependencies - END - {}", topLevelFolder);
        return new ResolutionResult(allDependencies, excludedPatterns, getDependencyType(), topLevelFolder);

    }

    /* --- AbstractDependencyResolver methods --- */

    @Override
    public Collection<String> getExcludesOfManifestScan() {
        return new LinkedList<>();
    }

    @Override
    public DependencyType getDependencyType() {
        return DependencyType.SWIFT;
    }

    @Override
    public String getDependencyTypeName() {
        return "Swift";
    }

    @Override
    public String[] getBomPattern() {
        // Glob that matches Package.swift at any depth, for example app/Package.swift.
        return new String[]{"**/" + SwiftExecutor.getManifestFileName()};
    }

    @Override
    public Collection<String> getManifestFiles() {
        return Collections.singletonList(SwiftExecutor.getManifestFileName());
    }

    @Override
    protected Collection<String> getLanguageExcludes() {
        return Collections.emptyList();
    }

    private void setExcludedPatterns(String projectFolder, String topLevelFolder) {
        List<String> excludePatterns = Collections.singletonList("**/*" + SWIFT_EXT);

        // if the flag is true we shouldn't append the build folder and save the default value with null
        String ignoredFolder = null;
        if (!ignoreSourceFiles) {
            ignoredFolder = SWIFT_BUILD_FOLDER;
        }
        excludedPatterns.addAll(normalizeLocalPath(projectFolder, topLevelFolder, excludePatterns, ignoredFolder));
        excludedPatterns.add("**/" + SwiftExecutor.getResolvedFileName());
        excludedPatterns.add("**/" + SwiftExecutor.getManifestFileName());

        logger.debug("SwiftDependencyResolver - Excluded patterns: {}", excludedPatterns);
    }

    @Override
    public Collection<String> getSourceFileExtensions() {
        return Collections.emptyList();
    }

    @Override
    public String[] getValidateCommandParams() {
        // Runs as swift --version, which checks that the swift tool can be invoked.
        return new String[]{SwiftExecutor.getSwiftCommand(), "--version"};
    }

    @Override
    public Collection<String> getRecommendationIncludes() {
        return Collections.emptyList();
    }

    @Override
    public void recommendationHandler(Set<String> filesSet, Map<String, Object> params) {
        for (String path : filesSet) {
            // Path.endsWith compares whole name elements, so a/Package.swift matches but
            // a/MyPackage.swift does not.
            if (Paths.get(path).endsWith(SwiftExecutor.getManifestFileName())) {
                // putIfAbsent keeps any value already present, so an explicit false set earlier is
                // not overwritten.
                params.putIfAbsent("swift.resolveDependencies", true);
                logger.info("{} file/folder detected", path);
            }
        }
    }

    @Override
    protected Map<String, Set<String>> rearrangeTopFolders(Set<String> allBoms) {
        return null;
    }
}
