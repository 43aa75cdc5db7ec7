/*
 * Turns a NuGet project.assets.json file and its csproj into a tree of DependencyInfo objects for
 * each target framework. collectDependencies parses the assets file, gathers the direct package
 * and project references from the csproj and picks the package folders to search. For each
 * framework it then builds one dependency per target entry, finds the .nupkg on disk to hash it
 * and, when impact analysis is on, maps module files to disk paths. Packages whose only assets are
 * placeholders can be dropped; when system packages are kept on Windows, runtime DLLs are searched
 * in the folders reported by `dotnet --info` and in the Windows assembly folder.
 * pathsToDependencies lives as long as the instance, so a package file met in an earlier project
 * or framework is cloned rather than rebuilt, while the per-framework map drops repeats.
 */
package org.lorlerix.agent.dependency.resolver.nuget;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.lorlerix.agent.DependencyCalculator;
import org.lorlerix.agent.api.model.AnalysisInputs;
import org.lorlerix.agent.api.model.ChecksumType;
import org.lorlerix.agent.api.model.DependencyInfo;
import org.lorlerix.agent.api.model.DependencyType;
import org.lorlerix.agent.dependency.resolver.nuget.model.assets.AssetsLibrary;
import org.lorlerix.agent.dependency.resolver.nuget.model.assets.AssetsTarget;
import org.lorlerix.agent.dependency.resolver.nuget.model.assets.ProjectAssets;
import org.lorlerix.agent.dependency.resolver.nuget.model.csproj.Csproj;
import org.lorlerix.agent.dependency.resolver.nuget.model.csproj.ItemGroup;
import org.lorlerix.agent.dependency.resolver.nuget.model.csproj.PackageReference;
import org.lorlerix.agent.hash.HashCalculator;
import org.lorlerix.agent.utils.DependencyInfoUtils;
import org.lorlerix.utils.OsUtils;
import org.lorlerix.utils.Pair;
import org.lorlerix.utils.command.Command;
import org.lorlerix.utils.files.FilesScanner;
import org.lorlerix.utils.logger.LoggerFactory;
import org.lorlerix.utils.scaResults.ScaRes;
import org.lorlerix.utils.scaResults.enums.LevelEnum;
import org.lorlerix.utils.scaResults.enums.ResTypeEnum;

public class NugetAssetsJsonCollector {

    /* --- Static members --- */
    private static final Logger logger = LoggerFactory.getLogger(NugetAssetsJsonCollector.class);
    private static final String DOT_NUGET = ".nuget";
    /**
     * Suffix of the hash file listed among a library's files; retrieveNupkgDetails strips the last
     * extension to get the package file name, e.g. foo.bar.1.0.0.nupkg.sha512 becomes
     * foo.bar.1.0.0.nupkg.
     */
    private static final String DOT_NUPKG_SHA = ".nupkg.sha512";
    /**
     * Scanned by getPathFromGCA as the last place to find a runtime DLL when no dotnet runtime
     * folder gave a match.
     */
    private static final String WIN_ASSEMBLIES_DIR = "C:\\Windows\\assembly";
    private static final String DLL_EXTENSION = ".dll";
    /**
     * Separator between package name and version in assets keys such as Foo.Bar/1.0.0; it is also
     * appended to lowercased names so that direct-dependency entries match only whole names.
     */
    private static final String BACK_SLASH = "/";
    /**
     * Ant-style glob prefix that searchRunTimeDLL uses to match a DLL name at any depth below a
     * scanned folder.
     */
    private static final String PRE_REGEX = "**/*";
    private static final String PRE_REGEX_DIR = "**/";
    private static final String DOTNET_STR = "dotnet";
    private static final String MICROSOFT_STR = "Microsoft";
    private static final String INFO_STR = "--info";
    /**
     * Prefix removed from runtime package names in searchRunTimeDLL, so the DLL is searched by the
     * rest of the name.
     */
    private static final String RUNTIME_NATIVE = "runtime.native";
    private static final String NET_STANDARD = "netstandard";
    /**
     * Matches three dot-separated number groups; extractVersion uses the first match in a found
     * path as that runtime folder's version.
     */
    private static final String VERSION_REGEX = "(\\d+\\.)(\\d+\\.)(\\d+)";
    private static final String SO_EXTENSION = ".so";
    private static final String DYLIB_EXTENSION = ".dylib";
    /**
     * Placeholder asset name; a target whose assets include it but no .dll is treated as a system
     * package.
     */
    private static final String PLACEHOLDER_NAME_CONVENTION = "_._";
    /**
     * Library and target type that marks a referenced project rather than a downloaded package.
     */
    private static final String PROJECT = "project";
    private static final String COLLECTOR_COLLECT_DEPENDENCIES_END = "NugetAssetsJsonCollector - collectDependencies - END - ";

    /* --- Members --- */

    private final Map<String, DependencyInfo> pathsToDependencies;
    private final NugetParser nugetParser;
    private final HashCalculator hashCalculator;
    private final FilesScanner filesScanner;

    /* --- members --- */

    private Map<String, DependencyInfo> projectPathsToDependencies;
    /**
     * Package folders searched for .nupkg and module files, in the order the assets file lists
     * them; updateNugetPackagesPath rebuilds this list at the start of each collectDependencies
     * call.
     */
    private List<String> nugetPackagesPath;
    /**
     * The user-home .nuget/packages fallback, computed the first time it is needed and reused by
     * later calls.
     */
    private String defaultPackagesPath;
    /**
     * Runtime name and version, joined by an underscore, mapped to that runtime's folder; null
     * after a failed detection, and only its values are searched.
     */
    private HashMap<String, String> runTimePaths;
    private String dotnetVersion = "";
    /**
     * Platform part of the last non-empty version-and-platform string passed to
     * collectDependencies; determineCorrectPath matches it against paths with the dots removed and
     * the case lowered.
     */
    private String dotnetPlatform = "";
    /**
     * When false, populateModulesToPaths returns at once, so no module paths are gathered.
     */
    private boolean isImpactAnalysisEnabled;
    /**
     * When false, packages detected as system packages are skipped; when true, they are kept and,
     * on Windows with impact analysis, their runtime DLLs are searched.
     */
    private boolean resolveSystemPackages;
    /**
     * Set once detection has run, so `dotnet --info` runs at most once per instance.
     */
    private boolean detectedDotnetAssembliesDir;
    /**
     * Receives warnings about assets files that cannot be used; setScaRes can replace it.
     */
    private ScaRes scaRes = ScaRes.getInstance();

    /**
     * Both flags stay false, so system packages are filtered out and no module paths are
     * collected.
     */
    public NugetAssetsJsonCollector() {
        nugetParser = new NugetParser();
        hashCalculator = new HashCalculator();
        pathsToDependencies = new HashMap<>();
        filesScanner = new FilesScanner();
        detectedDotnetAssembliesDir = false;
    }

    public NugetAssetsJsonCollector(boolean isImpactAnalysisEnabled, boolean resolveSystemPackages) {
        this();
        this.isImpactAnalysisEnabled = isImpactAnalysisEnabled;
        this.resolveSystemPackages = resolveSystemPackages;
    }

    /* --- Public methods --- */

    public List<DependencyInfo> collectDependencies(Csproj csproj, String assetsFilePath, String bomFile, String rootManifest, String dotNetVersionAndPlatform) {
        // Returns null in three cases: the assets file cannot be parsed, it has no targets, or
        // system-package resolution and impact analysis are both on and the dotnet runtimes cannot
        // be detected. Each of these cases also records a warning. Otherwise the result holds the
        // top-level dependencies of every framework, each with its children set, and may be empty.
        logger.debug("NugetAssetsJsonCollector - collectDependencies - START - bom:{} assets:{}", bomFile, assetsFilePath);
        // Reset for each project and again for each framework, so a package file seen twice
        // inside one framework gives one dependency, while one seen earlier gets a fresh clone.
        projectPathsToDependencies = new HashMap<>();
        ProjectAssets projectAssets = nugetParser.parseAssetsJson(assetsFilePath);
        // Stays false for every package when resolveSystemPackages is true, because it is only
        // reassigned in the filtering branch.
        boolean isSystemPackage = false;
        List<DependencyInfo> projectDependencies = new LinkedList<>();

        if (projectAssets == null) {
            logger.warn("NugetAssetsJsonCollector - collectDependencies - END - skipping {}, error parsing file: {}", bomFile, assetsFilePath);
            scaRes.addProjRes(rootManifest, "nuget-csproj", LevelEnum.WARN, ResTypeEnum.FILE_PARSING, "Error parsing file: *" + assetsFilePath + "*", true);
            return null;
        }

        if (projectAssets.getTargets() == null) {
            logger.warn("NugetAssetsJsonCollector - collectDependencies - END - skipping {}, not targets found at: {}", bomFile, assetsFilePath);
            scaRes.addProjRes(rootManifest, "nuget-csproj", LevelEnum.WARN, ResTypeEnum.MISSING_COMPONENT, "No targets found in file: *" + assetsFilePath + "*", true);
            return null;
        }

        // The runtime folders are needed later by searchRunTimeDLL, which reads runTimePaths
        // without a null check, so a failed detection stops the whole project here.
        if (resolveSystemPackages && isImpactAnalysisEnabled && !detectDotnetAssembliesDir()) {
            logger.warn("NugetAssetsJsonCollector - collectDependencies - END - skipping {}, not targets found at: {}", bomFile, assetsFilePath);
            scaRes.addProjRes(rootManifest, "nuget-csproj", LevelEnum.WARN, ResTypeEnum.MISSING_COMPONENT, "No targets found in file: *" + assetsFilePath + "*", true);
            return null;
        }

        // Direct names are lowercase with a trailing slash, e.g. foo.bar/, and isDirectDependency
        // matches target keys against them.
        Set<String> directDependencies = retrieveDirectDependencies(csproj, projectAssets);
        // Must run before any buildDependency call, because the nupkg and module lookups iterate
        // nugetPackagesPath.
        updateNugetPackagesPath(projectAssets);
        Map<String, AssetsLibrary> libraries = projectAssets.getLibraries();

        Map<String, Map<String, AssetsTarget>> targets = projectAssets.getTargets();
        for (Map.Entry<String, Map<String, AssetsTarget>> entry : targets.entrySet()) {
            Map<String, AssetsTarget> frameworkTargets = entry.getValue();
            String framework = entry.getKey();
            projectPathsToDependencies = new HashMap<>();
            // collect sub dependencies to build a dependency tree later
            Map<DependencyInfo, Set<String>> subDependenciesMap = new HashMap<>();

            //aux map for dependency tree
            Map<String, DependencyInfo> idsToDependencies = new HashMap<>();
            List<DependencyInfo> frameworkDependencies = new LinkedList<>();
            Set<String> allTransitive = new HashSet<>();
            // Each key is a Name/Version pair; its library entry, which may be absent, carries the
            // file list and relative path used to find the package on disk.
            for (String nameVersion : frameworkTargets.keySet()) {
                AssetsTarget target = frameworkTargets.get(nameVersion);
                AssetsLibrary library = libraries.get(nameVersion);

                if(!resolveSystemPackages) {
                    isSystemPackage = isSystemPackage(target);
                }

                if(!isSystemPackage) {
                    // Null means the same .nupkg was already added for this framework, so the key
                    // is dropped entirely, including from the tree maps.
                    DependencyInfo dependency = buildDependency(nameVersion, target, library, bomFile, framework, dotNetVersionAndPlatform);
                    if (dependency != null) {
                        // Keyed by the name part in its original case; child names from target
                        // dependencies must match it exactly to be linked into the tree.
                        idsToDependencies.put(dependency.getArtifactId(), dependency);

                        Set<String> subs = getSubDependencies(target);
                        allTransitive.addAll(subs);
                        subDependenciesMap.put(dependency, subs);
                        if (isDirectDependency(directDependencies, nameVersion)) {

                            frameworkDependencies.add(dependency);
                        }
                    }
                }
            }
            // Must follow the loop, since allTransitive is complete only once every target's
            // dependency names are gathered.
            addMissingDirectDependencies(idsToDependencies, frameworkDependencies, allTransitive);

            // Children are clones built per top-level entry, so a package shared by two direct
            // dependencies appears in both trees.
            buildHierarchyTree(frameworkDependencies, subDependenciesMap, idsToDependencies);
            projectDependencies.addAll(frameworkDependencies);
        }

        logger.debug(COLLECTOR_COLLECT_DEPENDENCIES_END + "result: {}", projectDependencies.size());
        return projectDependencies;
    }

    // This solves problems when there is a discrepancy between the csproj file (direct dependencies)
    // and the project.assets.json file (all dependencies of all dependencies).
    private void addMissingDirectDependencies(Map<String, DependencyInfo> idsToDependencies, List<DependencyInfo> frameworkDependencies, Set<String> allTransitive) {
        // for each package
        // if no other package depends on it
        // and it hasn't been added to the package list
        // then add it to the package list
        for (Map.Entry<String, DependencyInfo> entryDependency : idsToDependencies.entrySet()) {
            // The list lookup uses DependencyInfo equality. Example: if C is in no csproj and no
            // target lists it, C is added; a package B listed under A's dependencies is not.
            if(!allTransitive.contains(entryDependency.getKey()) && !frameworkDependencies.contains(entryDependency.getValue())) {
                frameworkDependencies.add(entryDependency.getValue());
            }
        }
    }

    /* --- Private methods --- */

    private boolean isDirectDependency(Set<String> directDependencies, String nameVersion) {
        // Example: Foo.Bar/1.0.0 becomes foo.bar/, the form that retrieveDirectDependencies
        // stores; a key with no slash after its first character is looked up unchanged.
        String name = nameVersion;
        int slashIdx = nameVersion.indexOf("/");
        if (slashIdx > 0) {
            name = nameVersion.substring(0, slashIdx + 1).toLowerCase();
        }
        return directDependencies.contains(name);
    }

    /* --
        When resolving system packages is disabled, we want to exclude the packages which are coming with OS dependencies.
        The algorithm here will query the runtime, compile, resource and runtime targets files of the target and set a flag,
        as those system packages don't have any dlls inside, just the place holder `_._`
     */
    private boolean isSystemPackage(AssetsTarget target) {
        // Keys of all four asset groups are pooled; only the file names matter, not the properties
        // of each file.
        Set<String> allBinaries = new HashSet<>();

        if(target.getRuntime() != null) {
            allBinaries.addAll(target.getRuntime().keySet());
        }

        if(target.getCompile() != null) {
            allBinaries.addAll(target.getCompile().keySet());
        }

        if(target.getResource() != null) {
            allBinaries.addAll(target.getResource().keySet());
        }

        if(target.getRuntimeTargets() != null) {
            allBinaries.addAll(target.getRuntimeTargets().keySet());
        }

        boolean foundUnderscore = false;
        boolean foundBinary = false;

        for (String path : allBinaries) {
            if(path.endsWith(PLACEHOLDER_NAME_CONVENTION)) {
                foundUnderscore = true;
            } else if(path.endsWith(DLL_EXTENSION)) {
                foundBinary = true;
            }
        }

        // Example: a target with only lib/netstandard1.0/_._ is a system package; one that also
        // lists a .dll, or has no assets at all, is not.
        return foundUnderscore && !foundBinary;
    }

    /**
     * Runs `dotnet --info` from the current directory and, from each output line containing
     * Microsoft, keeps a runtime name and version with its install folder. Returns false only if
     * running or parsing throws; an empty result still counts as success.
     */
    private boolean detectDotnetAssembliesDir() {
        // detection runs only once, later calls reuse its result
        if(detectedDotnetAssembliesDir) {
            return runTimePaths != null;
        }

        detectedDotnetAssembliesDir = true;
        Command cmd = new Command(".", DOTNET_STR, INFO_STR);
        try {
            cmd.execute();
            List<String> lines = cmd.getOutputLines();

            lines = lines.stream()
                    .filter(line -> line.contains(MICROSOFT_STR))
                    .collect(Collectors.toList());

            runTimePaths = new HashMap<>();
            for (String line : lines) {
                line = line.trim();
                String[] runtimeInfo = line.split(" ");
                if(runtimeInfo.length < 2) {
                    logger.debug("detectDotnetAssembliesDir - didnt find path to extract from {}", line);
                    continue;
                }
                // Example: the line Rt 1.0.0 [/opt/dotnet/shared/Rt] gives the key Rt_1.0.0 and
                // the folder text between the first bracket and the last character.
                String runtimePath = line.substring(line.indexOf("[") + 1, line.length() - 1);
                if (Files.exists(Paths.get(runtimePath))) {
                    runTimePaths.put(runtimeInfo[0] + "_" + runtimeInfo[1], runtimePath);
                } else {
                    logger.debug("detectDotnetAssembliesDir - runtime path {} parsed from {} doesn't exist", runtimePath, line);
                }
            }
        } catch (Exception e) {
            // Any failure, including the command failing to start, leaves runTimePaths null, so
            // later calls also report failure.
            logger.debug("Error occurred in detectDotnetAssembliesDir ", e);
            runTimePaths = null;
            return false;
        }

        return true;
    }

    /**
     * Collects lowercased names with a trailing slash. A package reference uses Include, or Update
     * when Include is null, and is kept only if some library key starts with that prefix. A
     * project reference whose path equals a project library's path adds that library's name.
     */
    private Set<String> retrieveDirectDependencies(Csproj csproj, ProjectAssets projectAssets) {
        logger.debug("NugetAssetsJsonCollector - retrieveDirectDependencies - START");
        Set<String> dependencies = new HashSet<>();
        if (csproj != null && csproj.getItemGroups() != null) {
            for (ItemGroup group : csproj.getItemGroups()) {
                if (group.getPackagesReference() != null) {
                    for (PackageReference pr : group.getPackagesReference()) {
                        String include = pr.getInclude() != null ? pr.getInclude() : pr.getUpdate();
                        if (StringUtils.isNotBlank(include)) {
                            // The slash keeps Foo from matching Foo.Bar/1.0.0; with it, foo/
                            // matches only keys named exactly Foo, in any case.
                            include = include.toLowerCase() + BACK_SLASH;
                            for (String key : projectAssets.getLibraries().keySet()) {
                                if (key.toLowerCase().startsWith(include)) {
                                    dependencies.add(include);
                                }
                            }
                        }
                    }
                }

                // fill dependencies from ProjectReference
                if (group.getProjectReference() != null) {
                    for (PackageReference pr : group.getProjectReference()) {
                        if (pr.getInclude() == null) {
                            logger.debug("NugetAssetsJsonCollector - retrieveDirectDependencies - skipping project reference without include");
                            continue;
                        }

                        for (Map.Entry<String, AssetsLibrary> entry : projectAssets.getLibraries().entrySet()) {
                            AssetsLibrary lib = entry.getValue();
                            if (isProject(lib)) {
                                // Since the paths will have different separator char depending on the OS
                                // it's better to convert into java Path and compare java representation
                                // of the paths
                                Path csprojRef = Paths.get(pr.getInclude());
                                Path assetRef = Paths.get(lib.getPath());
                                // compareTo is lexical and does not resolve . or .. segments, so
                                // both paths must be written in the same form.
                                if (csprojRef.compareTo(assetRef) == 0) {
                                    String key = entry.getKey();
                                    // Example: the key MyLib/1.0.0 gives mylib/, the same form
                                    // that package references use.
                                    String libName = key.substring(0, key.indexOf(BACK_SLASH) + 1);
                                    dependencies.add(libName.toLowerCase());
                                }
                            }
                        }
                    }
                }
            }
        }
        logger.debug("NugetAssetsJsonCollector - retrieveDirectDependencies - END - result: {}", dependencies.size());
        return dependencies;
    }

    private boolean isProject(AssetsLibrary lib) {
        return PROJECT.equals(lib.getType());
    }

    /**
     * Uses the packageFolders keys of the assets file only when its project section is present;
     * otherwise, or if none of them is non-blank, it falls back to the user-home .nuget/packages
     * folder.
     */
    private void updateNugetPackagesPath(ProjectAssets projectAssets) {
        nugetPackagesPath = new LinkedList<>();
        if (projectAssets.getProject() != null
                && projectAssets.getPackageFolders() != null) {
            for (String path : projectAssets.getPackageFolders().keySet()) {
                if (StringUtils.isNotBlank(path)) {
                    logger.debug("updateNugetPackagesPath - adding nuget packages path " + path);
                    nugetPackagesPath.add(path);
                }
            }
        }

        if (nugetPackagesPath.isEmpty()) {
            if (defaultPackagesPath == null) {
                String userHome = System.getProperty("user.home");
                String defaultPath = Paths.get(userHome, DOT_NUGET, "packages").toAbsolutePath().toString();
                logger.debug("updateNugetPackagesPath - setting default nuget packages path " + defaultPath);
                defaultPackagesPath = defaultPath;
            }
            nugetPackagesPath.add(defaultPackagesPath);
        }

    }

    /**
     * Only dependency names are kept and version ranges are ignored, so tree links within one
     * framework go by name.
     */
    private Set<String> getSubDependencies(AssetsTarget target) {
        Set<String> subs = new HashSet<>();
        if (target != null
                && target.getDependencies() != null) {
            target.getDependencies().forEach((name, version) -> subs.add(name));
        }
        return subs;
    }

    private DependencyInfo buildDependency(String dependencyKey, AssetsTarget target, AssetsLibrary library,
                                           String bomFile, String framework, String dotNetVersionAndPlatform) {
        // Example: Foo.Bar/1.0.0 gives group and artifact Foo.Bar and version 1.0.0.
        String[] nameAndVersion = dependencyKey.split(BACK_SLASH);
        Pair<String, String> nupkgDetails = retrieveNupkgDetails(library);
        String nupkgName = nupkgDetails.getKey();
        String nupkgFilePath = nupkgDetails.getValue();
        // Called for every dependency, but changes the fields only when the string is non-empty.
        populateDotnetVersionAndPlatform(dotNetVersionAndPlatform);

        // Direct project dependency already added, so break
        if (nupkgFilePath != null && projectPathsToDependencies.containsKey(nupkgFilePath)) {
            return null;
        }

        DependencyInfo result;
        // Check if the dependency is already exists in another project(which has been already scanned)
        if (nupkgFilePath != null && pathsToDependencies.containsKey(nupkgFilePath)) {
            // Built from the earlier result by DependencyInfoUtils.shallowPartialClone, then given
            // this project's bom file and module paths recomputed for this target; its hashes are
            // not recalculated.
            result = DependencyInfoUtils.shallowPartialClone(pathsToDependencies.get(nupkgFilePath));
            result.setDependencyFile(bomFile);
            populateModulesToPaths(result, target, library, dependencyKey);
            // Recorded for this framework so that a second target resolving to the same file
            // returns null above.
            projectPathsToDependencies.put(nupkgFilePath, result);
        } else {
            result = new DependencyInfo();
            result.setGroupId(nameAndVersion[0]);
            result.setArtifactId(nameAndVersion[0]);
            result.setVersion(nameAndVersion[1]);
            result.setFilename(nupkgName);
            result.setSystemPath(nupkgFilePath);
            result.setDependencyFile(bomFile);
            result.setIsModule(isProject(library));
            result.setLanguageVersion(framework); // target framework

            populateDependencySha(result, nupkgFilePath);

            // Without a located .nupkg nothing is cached, so the same key in another framework or
            // project builds a fresh result each time, with no file SHA-1.
            if (nupkgFilePath != null) {
                pathsToDependencies.put(nupkgFilePath, result);
                projectPathsToDependencies.put(nupkgFilePath, result);
            }

            populateModulesToPaths(result, target, library, dependencyKey);
        }

        // Applies to clones and new results alike; system packages are left with whatever type
        // they already carry.
        setDependencyType(result, target);

        return result;
    }

    private void setDependencyType(DependencyInfo result, AssetsTarget target) {
        boolean isSystemPackage = isSystemPackage(target);

        if(!isSystemPackage) {
            result.setDependencyType(DependencyType.NUGET);
        }
    }

    /**
     * Splits at the first colon, with the platform before it and the version after; e.g. plat:1.0
     * gives platform plat and version 1.0. An empty string leaves the values from an earlier call.
     */
    private void populateDotnetVersionAndPlatform(String dotNetVersionAndPlatform) {
        if (!dotNetVersionAndPlatform.equals("")) {
            this.dotnetVersion = dotNetVersionAndPlatform.substring(dotNetVersionAndPlatform.indexOf(':') + 1); //get dotnet version
            this.dotnetPlatform = dotNetVersionAndPlatform.substring(0, dotNetVersionAndPlatform.indexOf(':')); //get dotnet platform
        }
    }

    /**
     * Returns the first existing nupkg under packageFolder/libraryPath across nugetPackagesPath,
     * as a (file name, absolute path) pair; both are null when the library, its sha512 entry or
     * the file is missing.
     */
    private Pair<String, String> retrieveNupkgDetails(AssetsLibrary library) {
        Pair<String, String> nupkg = null;
        if (library != null && library.getFiles() != null) {
            Optional<String> first = library.getFiles().stream().filter(file -> file.endsWith(DOT_NUPKG_SHA)).findFirst();
            if (first.isPresent()) {
                String nupkgName = first.get();
                nupkgName = nupkgName.substring(0, nupkgName.lastIndexOf("."));
                for (String path : nugetPackagesPath) {
                    Path nupkgPath = Paths.get(path, library.getPath(), nupkgName);
                    String nupkgFilePath = nupkgPath.toAbsolutePath().toString();
                    File file = new File(nupkgFilePath);
                    if (file.exists()) {
                        nupkg = new Pair<>(nupkgName, nupkgFilePath);
                        break;
                    }
                }
            }
        }
        if (nupkg == null) {
            nupkg = new Pair<>(null, null);
        }

        return nupkg;
    }

    /**
     * Computes two independent hashes: the SHA-1 of the .nupkg file when it was found, and an
     * additional SHA-1 from the lowercased name, the version and the NUGET type, which works
     * without the file. Failures are only logged.
     */
    private void populateDependencySha(DependencyInfo dependencyInfo, String nupkgFilePath) {
        try {
            if (nupkgFilePath != null) {
                dependencyInfo.setSha1(DependencyCalculator.calculateSHA1(new File(nupkgFilePath)));
            }
        } catch (Exception e) {
            logger.debug("Failed calculating Sha1 for {}", nupkgFilePath, e);
        }

        try {
            String additionalSha1 = hashCalculator.calculateSha1ByNameVersionAndType(
                    dependencyInfo.getArtifactId().toLowerCase(), dependencyInfo.getVersion(), DependencyType.NUGET);
            dependencyInfo.setAdditionalSha1(additionalSha1);
            dependencyInfo.addChecksum(ChecksumType.ADDITIONAL_SHA1, additionalSha1);
        } catch (Exception e) {
            logger.debug("Failed calculating AdditionalSha1 for {} {}", dependencyInfo.getArtifactId(), dependencyInfo.getVersion(), e);
        }
    }

    /**
     * Fills the analysis inputs with module file names mapped to absolute paths for one target.
     * nupkgNamePath is the Name/Version key, used both to build package-folder paths and as the
     * key for runtime DLLs.
     */
    private void populateModulesToPaths(DependencyInfo dependencyInfo, AssetsTarget target, AssetsLibrary
            library, String nupkgNamePath) {
        if (!isImpactAnalysisEnabled || target == null) {
            return;
        }
        boolean isSkippedAlready = false;
        dependencyInfo.initAnalysisInputs();
        Map<String, String> modulesToPaths = dependencyInfo.getAnalysisInputs().getModulesToPaths();
        // Clearing means the map holds only what this pass finds, even if the result already had
        // entries.
        modulesToPaths.clear();
        Set<String> relatedFiles = getRelatedFiles(target);
        if (CollectionUtils.isNotEmpty(relatedFiles)) {
            for (String file : relatedFiles) {
                // When several files are present, one non-binary file is skipped and the flag
                // resets after the next file. Example: if A and B come in that order and both are
                // non-binary, A is skipped and B reaches the system-package branch. The set is a
                // HashSet, so which file is skipped depends on its hash order.
                if (relatedFiles.size() > 1 && !(isFileExtension(file)) && !isSkippedAlready) { //skip only that one file
                    isSkippedAlready = true;
                    continue;
                } else {
                    isSkippedAlready = false;
                }
                if (isFileExtension(file)) {
                    addNugetFileToModulesToPaths(modulesToPaths, nupkgNamePath, file);
                    // For a project reference the module is built output rather than a package
                    // file, so it is searched in the referenced project's folders, resolved
                    // relative to the bom file.
                    if(PROJECT.equals(target.getType())) {
                        // first find the project refererenced
                        String dependencyFolder = Paths.get(dependencyInfo.getDependencyFile()).getParent().toString();
                        String referencedCsProj = Paths.get(dependencyFolder).resolve(library.getPath()).normalize().toAbsolutePath().toString();

                        // search for the needed file in the project
                        String fileSimpleName = new File(file).getName();
                        Map<String, String> projectDLLs = locateProjDlls(referencedCsProj, fileSimpleName);

                        // if such mudule found, add to the dependency
                        if(!projectDLLs.isEmpty()) {
                            modulesToPaths.putAll(projectDLLs);
                            if(StringUtils.isBlank(dependencyInfo.getSha1())) {
                                dependencyInfo.setSha1(calculateFirstSHA1(projectDLLs));
                            }
                            // Stops at the first file that yields project DLLs; the remaining
                            // related files are not processed.
                            break;
                        }
                    }
                } else if (resolveSystemPackages && OsUtils.isWindows()) {
                    String runTimeDLLPath = searchRunTimeDLL(nupkgNamePath);
                    if (runTimeDLLPath != null) {
                        File fileExist = new File(runTimeDLLPath);
                        if (fileExist.exists()) {
                            modulesToPaths.put(nupkgNamePath, runTimeDLLPath);
                            logger.debug("populateModulesToPaths - dependency file {}, found location: {}.", nupkgNamePath, runTimeDLLPath);
                        }
                    }
                }
            }
        }
        else {
            // With no runtime, compile or resource assets, every .dll in the library's file list
            // is tried instead.
            checkForLibraryDllFile(dependencyInfo, library, nupkgNamePath);
        }
        if (modulesToPaths.isEmpty() && !PROJECT.equals(target.getType())) {
            // empty dependency, we didn't find any module and it's not a project
            dependencyInfo.getAnalysisInputs().setEmptyDependency(true);
        }
        DependencyInfoUtils.printModulesToPaths(dependencyInfo);
    }

    /**
     * Compile assets count only when there are no runtime or runtime-target assets; resource
     * assets are always added.
     */
    private Set<String> getRelatedFiles(AssetsTarget target) {
        Set<String> relatedFiles = new HashSet<>();
        //Runtime to extract files
        if (target.getRuntime() != null) {
            relatedFiles.addAll(target.getRuntime().keySet());
        }
        //RuntimeTargets
        if (target.getRuntimeTargets() != null) {
            relatedFiles.addAll(target.getRuntimeTargets().keySet());
        }
        //Compile if all related files were not found in Runtime
        if (relatedFiles.isEmpty() && target.getCompile() != null) {
            relatedFiles.addAll(target.getCompile().keySet());
        }
        //Resource
        if (target.getResource() != null) {
            relatedFiles.addAll(target.getResource().keySet());
        }
        return relatedFiles;
    }

    /**
     * Fallback for targets without assets; relies on populateModulesToPaths having called
     * initAnalysisInputs first.
     */
    private void checkForLibraryDllFile(DependencyInfo dependencyInfo, AssetsLibrary library, String nupkgNamePath) {
        AnalysisInputs analysisInputs = dependencyInfo.getAnalysisInputs();
        if (CollectionUtils.isEmpty(library.getFiles())) {
            return;
        }
        for (String file : library.getFiles()) {
            if (file.endsWith(DLL_EXTENSION)) {
                addNugetFileToModulesToPaths(analysisInputs.getModulesToPaths(), nupkgNamePath, file);
            }
        }
    }

    /**
     * Tries each package folder in order and records the first existing file under its relative
     * asset name. Example: off Windows, /pkgs with Foo.Bar/1.0.0 and lib/net45/Foo.Bar.dll checks
     * /pkgs/foo.bar/1.0.0/lib/net45/Foo.Bar.dll. The folder path is lowercased as well.
     */
    private void addNugetFileToModulesToPaths(Map<String, String> modulesToPaths, String nupkgNamePath, String file) {
        for (String path : nugetPackagesPath) {
            Path nupkgPath;
            // take the file as is, since unix case sensitive filesystem will be problematic
            if (!OsUtils.isWindows()) {
                nupkgPath = Paths.get(path.toLowerCase(), nupkgNamePath.toLowerCase(), file);
            } else {
                nupkgPath = Paths.get(path, nupkgNamePath, file);
            }
            String fullPath = nupkgPath.toAbsolutePath().toString();
            if (new File(fullPath).exists()) {
                modulesToPaths.put(file, fullPath);
                break;
            }
        }
    }

    /**
     * First searches the OutDir found by parsing MSBuild variables, which NugetUtils.toAntPattern
     * turns into a search folder and an Ant pattern. If OutDir is blank or finds nothing, it
     * searches the whole folder of the csproj.
     */
    private Map<String, String> locateProjDlls(String csProjPath, String fileToSearch) {
        logger.debug("NugetAssetsJsonCollector - locateProjDlls - START - {} - {}", csProjPath, fileToSearch);
        MsBuildVars vars = NugetUtils.retrieveMsBuildVars(csProjPath);
        String outDir = vars.getOutDir();
        Map<String, String> dlls = new HashMap<>();
        if(StringUtils.isNotBlank(outDir)) {
            // try to search for the module with the parsed variables
            Pair<String, String> ap = NugetUtils.toAntPattern(outDir, fileToSearch, File.separatorChar);
            dlls = locateDlls(ap.getKey(), ap.getValue(), fileToSearch);
        }

        if(dlls.isEmpty()) {
            // try to search for the module in the project dir
            logger.debug("NugetAssetsJsonCollector - locateProjDlls - no dlls found with MsBuild vars, searching default location");
            String projectDir = Paths.get(csProjPath).getParent().toString();
            dlls = locateDlls(projectDir, "**" + File.separator + fileToSearch, fileToSearch);
        }

        logger.debug("NugetAssetsJsonCollector - locateProjDlls - END - {}", dlls.size());
        return dlls;
    }

    /**
     * Returns each relative match mapped to searchDir joined with it; matches under any ref
     * folder, at any depth, are excluded.
     */
    private Map<String, String> locateDlls(String searchDir, String filePattern, String fileToSearch) {
        logger.debug("NugetAssetsJsonCollector - locateDlls - START - {} - {} - {}", searchDir, filePattern, fileToSearch);
        String[] includes = {filePattern};
        String[] excludes = {StringUtils.joinWith(File.separator, "**", "ref", "**", fileToSearch)};
        String[] directoryContent = filesScanner.getDirectoryContent(searchDir, includes, excludes);
        Map<String, String> dlls = new HashMap<>();
        for(String path : directoryContent) {
            String absPath = Paths.get(searchDir, path).toString();
            logger.debug("NugetAssetsJsonCollector - locateDlls - found {}", absPath);
            dlls.put(path, absPath);
        }
        logger.debug("NugetAssetsJsonCollector - locateDlls - END - {}", dlls.size());
        return dlls;
    }

    /**
     * Hashes the first path in map order, which is undefined for the HashMap that locateDlls
     * builds; returns null for an empty map or a read error.
     */
    private String calculateFirstSHA1(Map<String, String> nodules2Paths) {
        String sha1 = null;
        Optional<String> firstDLL = nodules2Paths.values().stream().findFirst();
        if(firstDLL.isPresent()) {
            try {
                sha1 = DependencyCalculator.calculateSHA1(new File(firstDLL.get()));
            } catch (IOException e) {
                logger.debug("calculateFirstSHA1 failed for: {}", firstDLL.get(), e);
            }
        }

        return sha1;
    }

    private boolean isFileExtension(String file) {
        return file.endsWith(DLL_EXTENSION) || file.endsWith(SO_EXTENSION) || file.endsWith(DYLIB_EXTENSION);
    }

    private String searchRunTimeDLL(String file) {
        logger.debug("searchRunTimeDLL - Searching for file: {}", file);
        String version = file.substring(file.indexOf(BACK_SLASH) + 1);
        file = file.substring(0, file.indexOf(BACK_SLASH));
        // case of form - runtime.native.System.IO.Compression/4.3.0 --> takes only System.IO.Compression
        if (file.contains(RUNTIME_NATIVE)) {
            file = BACK_SLASH + file.substring(file.indexOf(RUNTIME_NATIVE) + RUNTIME_NATIVE.length() + 1);
        }
        file = PRE_REGEX + file + DLL_EXTENSION;
        String path = getPathFromDotNetPath(file, version);
        if (path == null) {
            path = getPathFromGCA(file);
        }
        logger.debug("searchRunTimeDLL - result: {}", path);

        return path;
    }

    /**
     * Returns the scanner's first match as given, or null when nothing matches.
     */
    private String getPathFromGCA(String file) {
        // find the module in the assembly
        String[] directoryContent = filesScanner.getDirectoryContent(WIN_ASSEMBLIES_DIR, new String[]{file}, new String[]{}, false, false, false);
        if (directoryContent.length == 0) return null;
        String path = directoryContent[0]; //takes only first match
        return path;
    }

    /**
     * Scans each distinct runtime folder for the pattern, and the first folder whose matches pass
     * determineCorrectPath wins; HashSet order decides which folder is tried first.
     */
    private String getPathFromDotNetPath(String file, String version) {
        String dllPath = null;
        Set<String> runTimePathsValues = new HashSet<>(runTimePaths.values());
        for (String dirPath : runTimePathsValues) {
            String[] directoryContent = filesScanner.getDirectoryContent(dirPath, new String[]{file}, new String[]{}, false, false, false);
            if (directoryContent.length > 0) {
                String path = determineCorrectPath(directoryContent, version);
                if (path != null) {
                    // The relative match is joined to the folder as a path.
                    dllPath = Paths.get(dirPath, path).toString();
                    break;
                }
            }
        }

        return dllPath;
    }

    /**
     * Accepts the first match whose version directory satisfies the requested version. Outside
     * netstandard the match must also contain dotnetPlatform once its dots are removed and its
     * case is lowered, so a platform with dots or capitals never matches there. A null version
     * matches nothing.
     */
    private String determineCorrectPath(String[] directoryContent, String version) {
        for (String dirContent : directoryContent) {
            String extractedVersion = extractVersion(dirContent);
            if (version != null) {
                boolean isVersionValid = isVersionValid(version, extractedVersion);
                if (!dotnetPlatform.contains(NET_STANDARD)) {
                    String dirContentUpdated = dirContent.replace(".", "").toLowerCase();
                    if (isVersionValid && dirContentUpdated.contains(dotnetPlatform)) {
                        return dirContent;
                    }
                } else if (isVersionValid) {
                    return dirContent;
                }
            }
        }
        return null;
    }

    private boolean isVersionValid(String version, String extractedVersion) {
        // The found version goes in as the first list and the requested version as the second;
        // NugetDependencyResolver.versionLogicValidation decides what counts as valid.
        return NugetDependencyResolver.versionLogicValidation(Collections.singletonList(extractedVersion), Collections.singletonList(version));
    }

    /**
     * Takes the text from the first X.Y.Z match up to the next separator; e.g.
     * shared/Rt/1.0.0/System.X.dll gives 1.0.0 when the separator is /. Returns null when there is
     * no such match.
     */
    private String extractVersion(String dirContent) {
        Pattern pattern = Pattern.compile(VERSION_REGEX);
        Matcher matcher = pattern.matcher(dirContent);
        String version;
        if (matcher.find()) {
            String subString = dirContent.substring(matcher.start());
            version = subString.substring(0, subString.indexOf(File.separator));
        } else {
            version = null;
        }
        return version;
    }

    /**
     * Starts a fresh set of used names for each top-level dependency, seeded with its own name, so
     * a package appears at most once within one top-level tree but can appear under several.
     */
    private void buildHierarchyTree(List<DependencyInfo> dependencies,
                                    Map<DependencyInfo, Set<String>> subDependenciesMap,
                                    Map<String, DependencyInfo> idsToDependencies) {
        logger.debug("NugetAssetsJsonCollector - buildHierarchyTree - START");
        for (DependencyInfo direct : dependencies) {
            Set<String> resolvedDependencies = new HashSet<>();
            resolvedDependencies.add(direct.getArtifactId());

            logger.debug("NugetAssetsJsonCollector - buildHierarchyTree - Building tree for direct dependency :{}-{}", direct.getArtifactId(), direct.getVersion());

            // Names come from the target's dependency list and are resolved through
            // idsToDependencies; names that were never built, such as filtered system packages,
            // are dropped.
            Set<String> childrenNames = subDependenciesMap.get(direct);
            List<DependencyInfo> children = buildHierarchyTree(childrenNames, idsToDependencies, subDependenciesMap, resolvedDependencies);
            direct.setChildren(children);
        }
        logger.debug("NugetAssetsJsonCollector - buildHierarchyTree - END - tree size: {}", DependencyInfoUtils.countTreeSize(dependencies));
    }

    /**
     * Walks depth-first, marking a child as used before building its own children; this stops
     * cycles, and a name reached earlier in the walk is not repeated deeper or in a later branch.
     */
    private List<DependencyInfo> buildHierarchyTree(Set<String> childrenNames,
                                                    Map<String, DependencyInfo> idsToDependencies,
                                                    Map<DependencyInfo, Set<String>> subDependenciesMap,
                                                    Set<String> resolvedDependencies) {
        List<DependencyInfo> children = new LinkedList<>();
        if (childrenNames != null) {
            for (String childName : childrenNames) {
                if (!resolvedDependencies.contains(childName) // so we don't get duplications and cycles
                        && idsToDependencies.containsKey(childName)) {

                    // Each child is a fresh clone so the same package can carry different children
                    // in different trees. Its subdependencies are looked up with the clone as the
                    // key, which finds the original's entry only if DependencyInfo equality treats
                    // the two as equal.
                    DependencyInfo childDependencyInfo = DependencyInfoUtils.shallowPartialClone(idsToDependencies.get(childName));
                    resolvedDependencies.add(childName);
                    children.add(childDependencyInfo);

                    List<DependencyInfo> subChildren =
                            buildHierarchyTree(subDependenciesMap.get(childDependencyInfo), idsToDependencies,
                                    subDependenciesMap, resolvedDependencies);
                    childDependencyInfo.setChildren(subChildren);
                }
            }

        }
        return children;
    }

    /**
     * Replaces the result sink that collectDependencies reports to; without this call the shared
     * ScaRes instance is used.
     */
    public void setScaRes(ScaRes scaRes) {
        this.scaRes = scaRes;
    }
}
