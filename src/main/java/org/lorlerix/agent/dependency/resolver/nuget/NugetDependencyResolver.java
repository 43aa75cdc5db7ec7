/*
 * Resolves NuGet dependencies for each .csproj the scan finds. The .csproj is read as XML into
 * Csproj, and NugetAssetsJsonCollector pairs it with obj/project.assets.json in the same folder to
 * produce the dependency list. Each manifest with a non-null list becomes one project mapped to
 * its folder, and a null list records a manifest failure instead. The constructor's properties
 * decide whether the collector does impact analysis and keeps system packages.
 * versionLogicValidation is a standalone static check that compares version strings part by part
 * as numbers.
 */
package org.lorlerix.agent.dependency.resolver.nuget;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.dataformat.xml.XmlMapper;

import java.io.File;
import java.io.IOException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.lorlerix.agent.api.model.AgentProjectInfo;
import org.lorlerix.agent.api.model.DependencyInfo;
import org.lorlerix.agent.api.model.DependencyType;
import org.lorlerix.agent.dependency.resolver.AbstractDependencyResolver;
import org.lorlerix.agent.dependency.resolver.nuget.model.csproj.Csproj;
import org.lorlerix.config.interfaces.EnableDependencyResolver;
import org.lorlerix.modules.ResolutionResult;
import org.lorlerix.utils.logger.LoggerFactory;

/**
 * Resolves .csproj projects from the obj/project.assets.json that `dotnet restore` wrote beside
 * them, through NugetAssetsJsonCollector.
 */
@EnableDependencyResolver(enableFlags = {"nuget.resolveDependencies"}, disableFlags = "quickMode")
public class NugetDependencyResolver extends AbstractDependencyResolver {

    private static final Logger logger = LoggerFactory.getLogger(NugetDependencyResolver.class);
    private static final String CSPROJ = ".csproj";
    private static final String ASSETS_FILE = "project.assets.json";
    private static final String OBJ = "obj";

    private final NugetAssetsJsonCollector collector;
    private final XmlMapper xmlMapper = new XmlMapper();

    public NugetDependencyResolver(Map<String, Object> properties) {
        // Only a property value that equals Boolean TRUE switches an option on. A missing key, or
        // the string "true", leaves it off.
        collector = new NugetAssetsJsonCollector(Boolean.TRUE.equals(properties.get("enableImpactAnalysis")),
                Boolean.TRUE.equals(properties.get("nuget.resolveSystemPackages")));
        // Makes the mapper skip XML elements that no model class maps, applying to the whole
        // mapper what the ignoreUnknown annotations do class by class.
        xmlMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
    }

    /**
     * True when one of the versions found satisfies one of the versions asked for: it is the same
     * or newer, compared number by number.
     */
    public static boolean versionLogicValidation(List<String> foundVersions, List<String> requiredVersions) {
        // Tries every found/required pair and returns at the first where found >= required. Null
        // entries are skipped, and an empty list on either side gives false. Example: found
        // ["5.0.1"] and required ["5.0"] compare 5,0,1 with 5,0,0, so the result is true.
        for (String found : foundVersions) {
            for (String required : requiredVersions) {
                if (found != null && required != null && compareVersions(found, required) >= 0) {
                    return true;
                }
            }
        }
        return false;
    }

    // Splits on dots and hyphens, reads each part as a number and pads the shorter version with
    // zeros. So "1.2" equals "1.2.0", and "1.2-beta" (1,2,0) also equals "1.2.0". The first
    // non-zero difference is returned, so only its sign carries meaning.
    private static int compareVersions(String first, String second) {
        int[] a = Arrays.stream(first.split("[.-]")).mapToInt(NugetDependencyResolver::number).toArray();
        int[] b = Arrays.stream(second.split("[.-]")).mapToInt(NugetDependencyResolver::number).toArray();
        for (int i = 0; i < Math.max(a.length, b.length); i++) {
            int diff = (i < a.length ? a[i] : 0) - (i < b.length ? b[i] : 0);
            if (diff != 0) {
                return diff;
            }
        }
        return 0;
    }

    // Parts with any non-digit, such as "beta" or "rc1", count as 0. An all-digit part too large
    // for an int makes parseInt throw NumberFormatException.
    private static int number(String part) {
        return part.matches("\\d+") ? Integer.parseInt(part) : 0;
    }

    @Override
    protected ResolutionResult resolveDependencies(String projectFolder, String topLevelFolder, Set<String> bomFiles) {
        Map<AgentProjectInfo, Path> projects = new HashMap<>();
        for (String bomFile : bomFiles) {
            // The .csproj's folder both locates obj/project.assets.json and becomes the project's
            // folder in the result.
            Path projectDir = Paths.get(bomFile).toAbsolutePath().getParent();
            String assetsFile = projectDir.resolve(OBJ).resolve(ASSETS_FILE).toString();
            List<DependencyInfo> dependencies = collector.collectDependencies(readCsproj(bomFile), assetsFile, bomFile, bomFile, "");
            // A null list from the collector is recorded as a manifest failure and produces no
            // project. An empty list still produces a project with no dependencies.
            if (dependencies == null) {
                addManifestFailure(bomFile);
                continue;
            }
            AgentProjectInfo project = new AgentProjectInfo();
            project.getDependencies().addAll(dependencies);
            projects.put(project, projectDir);
        }
        return new ResolutionResult(projects, getExcludesOfManifestScan(), getDependencyType(), topLevelFolder);
    }

    // Returns null instead of throwing, so one unreadable .csproj only logs a warning and the loop
    // goes on to the other manifests.
    private Csproj readCsproj(String bomFile) {
        try {
            return xmlMapper.readValue(new File(bomFile), Csproj.class);
        } catch (IOException e) {
            logger.warn("Failed to parse {}: {}", bomFile, e.getMessage());
            return null;
        }
    }

    @Override
    public DependencyType getDependencyType() {
        return DependencyType.NUGET;
    }

    @Override
    public String getDependencyTypeName() {
        return DependencyType.NUGET.name();
    }

    @Override
    public String[] getBomPattern() {
        // Matches .csproj files at any depth below the scanned folder.
        return new String[]{"**/*" + CSPROJ};
    }

    @Override
    public Collection<String> getManifestFiles() {
        return Collections.singletonList(CSPROJ);
    }

    @Override
    public Collection<String> getExcludesOfManifestScan() {
        return Collections.emptyList();
    }

    @Override
    protected Collection<String> getLanguageExcludes() {
        return Collections.emptyList();
    }

    @Override
    public Collection<String> getSourceFileExtensions() {
        return Collections.singletonList(".cs");
    }

    @Override
    public String[] getValidateCommandParams() {
        return new String[0];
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
        return null;
    }
}
