package org.lorlerix.agent.dependency.resolver.r;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.lorlerix.agent.api.model.AgentProjectInfo;
import org.lorlerix.agent.api.model.ChecksumType;
import org.lorlerix.agent.api.model.DependencyInfo;
import org.lorlerix.agent.api.model.DependencyType;
import org.lorlerix.agent.utils.DependencyInfoUtils;
import org.lorlerix.config.interfaces.EnableDependencyResolver;
import org.lorlerix.modules.ResolutionResult;
import org.lorlerix.termination.FailErrorLevelHandler;
import org.lorlerix.utils.OsUtils;
import org.lorlerix.utils.command.Command;
import org.lorlerix.utils.command.CommandUtils;
import org.lorlerix.utils.logger.LoggerFactory;

/**
 * Runs only when one of the R resolve flags is set and is turned off by quickMode.
 */
@EnableDependencyResolver(enableFlags = {"r.resolveDependencies", "r.resolveDependencies-None"},
        disableFlags = "quickMode")
public class RDependencyResolver extends RAbstractDependencyResolver {

    /* --- Static members --- */

    private static final Logger logger = LoggerFactory.getLogger(RDependencyResolver.class);

    private static final String R_PROFILE_FILE_NAME = ".Rprofile";
    private static final String DASH_E = "-e";
    private static final String INSTALLED_PACKAGES_CMD = "\"installed.packages()\"";
    private static final String NA = "NA";

    /* --- Members --- */

    private Map<String, DependencyInfo> resolvedDependenciesMap;
    private Map<String, DependencyInfo> globalResolvedDependenciesMap;

    /* --- Constructors --- */

    /**
     * Default constructor
     */
    public RDependencyResolver() {
        globalResolvedDependenciesMap = new HashMap<>();
        resolvedDependenciesMap = null;
    }

    /**
     * Constructor
     *
     * @param context Application context to work with
     */
    public RDependencyResolver(Map<String, Object> context) {
        super(context);

        globalResolvedDependenciesMap = new HashMap<>();
        resolvedDependenciesMap = null;
    }

    /* --- Overridden methods --- */

    @Override
    public Set<String> getPackageManagers() {
        // Returns one entry: the dependency type name in upper case.
        return new HashSet<>(Collections.singletonList(getDependencyTypeName().toUpperCase()));
    }

    @Override
    protected ResolutionResult resolveDependencies(String rootDirectory, String topLevelFolder, Set<String> bomFiles) {
        logger.debug("RDependencyResolver - resolveDependencies - START - projectFolder: {}", rootDirectory);

        Map<String, RPackageInfo> globalPackagesMap = null;
        Map<AgentProjectInfo, Path> resolvedProjects = new HashMap<>();

        for (String bom : bomFiles) {
            Set<String> directDependencies = parseDescriptionFile(bom);

            /* check if .Rprofile file exists in the parent folder of 'DESCRIPTION' file */
            Map<String, RPackageInfo> packagesOfBOM;
            if (isRProfileExists(bom)) {
                /* .Rprofile file exists in the parent folder of 'DESCRIPTION' file */
                String pathOfBOM = Paths.get(bom).getParent().toAbsolutePath().toString();
                packagesOfBOM = runAndParseInstalledPackagesCommand(pathOfBOM);
                // A DESCRIPTION with its own .Rprofile may see a different library set, so it gets
                // a fresh cache; reusing the global one could hand out versions resolved from
                // another environment.
                resolvedDependenciesMap = new HashMap<>();
            } else {
                // The global installed.packages() run happens at most once and only if some BOM
                // lacks a .Rprofile; every such BOM shares its output and the global cache.
                if (globalPackagesMap == null) {
                    globalPackagesMap = runAndParseInstalledPackagesCommand(topLevelFolder);
                }
                packagesOfBOM = globalPackagesMap;
                resolvedDependenciesMap = globalResolvedDependenciesMap;
            }

            List<DependencyInfo> dependenciesList = buildHierarchyTree(directDependencies, bom, packagesOfBOM);
            AgentProjectInfo projectInfo = new AgentProjectInfo();
            // The project is keyed by the folder holding the BOM file, not by the file itself.
            resolvedProjects.put(projectInfo, Paths.get(bom).getParent().toAbsolutePath());
            projectInfo.setDependencies(dependenciesList);

            // Failure is reported only when DESCRIPTION names dependencies and none of them
            // resolved; an empty DESCRIPTION is not a failure.
            if (!directDependencies.isEmpty() && dependenciesList.isEmpty()) {
                logger.error("RDependencyResolver - resolveDependencies - failed to resolve dependencies for BOM: {}", bom);
                addManifestFailure(bom);
            }
        }

        /* create result object */
        ResolutionResult result = new ResolutionResult(resolvedProjects, getExcludesOfManifestScan(),
                getDependencyType(), topLevelFolder);
        logger.debug("RDependencyResolver - resolveDependencies - END");
        return result;
    }

    @Override
    public Collection<String> getRecommendationIncludes() {
        return null;
    }

    @Override
    public void recommendationHandler(Set<String> missingPaths, Map<String, Object> context) {
    }

    /* --- private methods --- */

    /**
     * Builds Dependency Info tree hierarchy based on given direct dependencies and installed packages map.
     *
     * @param directDependencies known direct dependencies
     * @param bomFile            path of the BOM file
     * @param packagesOfBOM      packages map information
     * @return list of dependency info tree structure
     */
    private List<DependencyInfo> buildHierarchyTree(Set<String> directDependencies, String bomFile,
                                                    Map<String, RPackageInfo> packagesOfBOM) {
        logger.debug("RDependencyResolver - buildHierarchyTree - START - BOM file: {}", bomFile);
        List<DependencyInfo> dependencies = new LinkedList<>();

        for (String directDependency : directDependencies) {
            RPackageInfo rPackageInfo = packagesOfBOM.get(directDependency);
            if (rPackageInfo == null) {
                logger.debug("RDependencyResolver - buildHierarchyTree - missing direct dependency: {}", directDependency);
                continue;
            }

            /* build DependencyInfo of direct dependency */
            DependencyInfo directDependencyInfo = getOrBuildDependencyInfo(bomFile, directDependency, rPackageInfo);
            if (directDependencyInfo != null) {
                Collection<DependencyInfo> children = directDependencyInfo.getChildren();

                /* collect all hierarchy */
                Set<String> allHierarchy = new HashSet<>();
                allHierarchy.add(directDependency);
                allHierarchy.addAll(rPackageInfo.getSubDependencies());

                /* build transitive dependencies */
                for (String subDep : rPackageInfo.getSubDependencies()) {
                    allHierarchy.remove(subDep);
                    DependencyInfo child = buildTransitiveDependencies(subDep, packagesOfBOM, bomFile, allHierarchy);
                    if (child != null) {
                        children.add(child);
                    }
                    allHierarchy.add(subDep);
                }

                dependencies.add(directDependencyInfo);
            }
        }

        logger.debug("RDependencyResolver - buildHierarchyTree - END - dependencies found: {}", dependencies.size());
        return dependencies;
    }

    /**
     * Builds the transitive dependencies tree of given dependency.
     *
     * @param subDependency   Given dependency
     * @param packagesOfBOM   packages map information
     * @param bomFile         path of the BOM file
     * @param allHierarchy    helper variable to follow tree branches
     * @return DependencyInfo tree
     */
    private DependencyInfo buildTransitiveDependencies(String subDependency, Map<String, RPackageInfo> packagesOfBOM,
                                                       String bomFile, Set<String> allHierarchy) {
        // Any name already on the current path or reserved for a sibling ends here, which stops
        // cycles such as A -> B -> A from recursing forever.
        if (allHierarchy.contains(subDependency)) {
            /* avoid circular dependencies and avoid infinite loop */
            return null;
        }
        RPackageInfo rPackageInfo = packagesOfBOM.get(subDependency);
        if (rPackageInfo == null) {
            return null;
        }

        /* build DependencyInfo */
        DependencyInfo dependencyToProcess = getOrBuildDependencyInfo(bomFile, subDependency, rPackageInfo);
        if (dependencyToProcess == null) {
            logger.debug("RDependencyResolver - buildTransitiveDependencies - END - failed to build");
            return null;
        }

        /* add to hierarchy to avoid in the sub-level */
        allHierarchy.add(subDependency);

        /* get dependencies of the sub-level */
        Set<String> levelDependencies = new HashSet<>();
        for (String subDep : rPackageInfo.getSubDependencies()) {
            if (!allHierarchy.contains(subDep)) {
                /* avoid circular dependency */
                levelDependencies.add(subDep);
            }
        }

        /* keep dependencies of the same level out of each other's sub-trees */
        allHierarchy.addAll(levelDependencies);

        /* build transitive dependencies */
        Collection<DependencyInfo> children = dependencyToProcess.getChildren();
        // Each sibling is taken out of allHierarchy only while its own subtree is built and put
        // back afterwards, so a package can appear in several branches but never twice on one path
        // and never under a sibling. With siblings B and C, B's subtree cannot contain C, and C's
        // cannot contain B.
        for (String subDep : levelDependencies) {
            allHierarchy.remove(subDep);

            DependencyInfo child = buildTransitiveDependencies(subDep, packagesOfBOM, bomFile, allHierarchy);
            if (child != null) {
                children.add(child);
            }

            allHierarchy.add(subDep);
        }
        allHierarchy.removeAll(levelDependencies);

        return dependencyToProcess;
    }

    private DependencyInfo getOrBuildDependencyInfo(String bomFile, String dependencyName, RPackageInfo rPackageInfo) {
        // The cache holds one shared instance per package name, and every caller gets a shallow
        // partial clone of it, so children added to the returned node are attached to that tree
        // position only and not to the cached entry.
        DependencyInfo directDependencyInfo = resolvedDependenciesMap.get(dependencyName);
        if (directDependencyInfo == null) {
            directDependencyInfo = buildDependencyInfo(dependencyName, rPackageInfo, bomFile);
        }
        if (directDependencyInfo != null) {
            directDependencyInfo = DependencyInfoUtils.shallowPartialClone(directDependencyInfo);
        }
        return directDependencyInfo;
    }

    private DependencyInfo buildDependencyInfo(String dependencyKey, RPackageInfo rPackageInfo, String bomFile) {
        logger.debug("RDependencyResolver - buildDependencyInfo - START - Dependency: {}", dependencyKey);
        DependencyInfo dependency = null;

        String packageId = rPackageInfo.getPackageId();
        String packageVersion = rPackageInfo.getVersion();
        // Without an additional SHA-1 no DependencyInfo is built or cached, and the package drops
        // out of the tree.
        String additionalSha1 = DependencyInfoUtils.calculateAdditionalSha1(
                packageId.toLowerCase(), packageVersion.toLowerCase(), DependencyType.R);

        if (additionalSha1 != null) {
            dependency = new DependencyInfo();
            dependency.setArtifactId(packageId);
            // The package id is used as both group id and artifact id.
            dependency.setGroupId(packageId);
            dependency.setVersion(packageVersion);
            dependency.setDependencyType(DependencyType.R);
            dependency.setAdditionalSha1(additionalSha1);
            dependency.getChecksums().put(ChecksumType.ADDITIONAL_SHA1, additionalSha1);
            dependency.setDependencyFile(bomFile);
            dependency.setLanguageVersion(rPackageInfo.getBuilt());
            /* add DESCRIPTION file path and architecture if available */
            if (StringUtils.isNotBlank(rPackageInfo.getLibPath())) {
                Path path = Paths.get(rPackageInfo.getLibPath(), packageId, "DESCRIPTION");
                String descriptionFilePath = path.toAbsolutePath().toString();
                String architecture = getArchitectureFromDescriptionFile(descriptionFilePath);
                dependency.setSystemPath(descriptionFilePath);
                dependency.setArchitecture(architecture);
            }
            /* insert the resolved dependency object into resolvedDependenciesMap */
            resolvedDependenciesMap.put(dependencyKey, dependency);
        } else {
            logger.warn("RDependencyResolver - buildDependencyInfo - Failed to get additionalSha1 of R dependency '{}_{}'",
                    packageId, packageVersion);
        }

        logger.debug("RDependencyResolver - buildDependencyInfo - END - Dependency: {}", dependencyKey);
        return dependency;
    }

    /**
     * checks if '.Rprofile' file exists in the parent folder of given 'DESCRIPTION' file path
     *
     * @param descriptionFilePath  path to R 'DESCRIPTION' file
     * @return true if '.Rprofile' file exists in the parent folder. false otherwise
     */
    private boolean isRProfileExists(String descriptionFilePath) {
        logger.debug("RDependencyResolver - isRProfileExists - START - location: {}", descriptionFilePath);
        File descriptionFile = new File(descriptionFilePath);
        String descriptionFileParent = descriptionFile.getParent();

        File rProfile = new File(descriptionFileParent, R_PROFILE_FILE_NAME);
        boolean exists = rProfile.exists();

        logger.debug("RDependencyResolver - isRProfileExists - END - .Rprofile exists: {}", exists);
        return exists;
    }

    /**
     * Runs the command "Rscript -e installed.packages()" in the given directory path
     *
     * @param directoryPath location for running the command
     * @return map of RPackageInfo details of the installed packages
     */
    private Map<String, RPackageInfo> runAndParseInstalledPackagesCommand(String directoryPath) {
        logger.debug("RDependencyResolver - runAndParseInstalledPackagesCommand - START - at: {}", directoryPath);

        Map<String, RPackageInfo> rPackages = null;
        Command cmd;
        // On Windows Rscript is called directly. Elsewhere the command is written into a one-line
        // script file that is then executed.
        if (OsUtils.isWindows()) {
            cmd = new Command(directoryPath, "Rscript", DASH_E, INSTALLED_PACKAGES_CMD);
        } else {
            String script = CommandUtils.createScriptFileSingleLine("Rscript", DASH_E, INSTALLED_PACKAGES_CMD);
            cmd = new Command(directoryPath, script);
        }

        boolean success = cmd.execute();
        List<String> cmdResultLines = cmd.getOutputLines();

        // A failed command gives an empty map, so every direct dependency of the BOMs that use it
        // counts as missing.
        if (!success) {
            logger.error("RDependencyResolver - runAndParseInstalledPackagesCommand - command failed");
            FailErrorLevelHandler.getInstance().handleFailErrorLevel("", logger, "error");
            return new HashMap<>();
        }

        /* parse the command result */
        rPackages = parseInstalledPackagesCommandResult(cmdResultLines);

        logger.debug("RDependencyResolver - runAndParseInstalledPackagesCommand - END - found: {}", rPackages.size());
        return rPackages;
    }

    /**
     * Parse output lines from the command 'Rscript -e "installed.packages()"'
     *
     * @param cmdResultLines output lines of the command
     * @return map of RPackageInfo details of the installed packages
     */
    private Map<String, RPackageInfo> parseInstalledPackagesCommandResult(List<String> cmdResultLines) {
        logger.debug("RDependencyResolver - parseInstalledPackagesCommandResult - START");
        Map<String, RPackageInfo> packagesMap = new HashMap<>();

        String[] headers = null;
        for (String line : cmdResultLines) {
            // R prints a wide matrix in several column blocks, each starting with an indented
            // header line. The headers therefore change mid-stream, and each content line is read
            // against the most recent header line.
            if (isHeaderLine(line)) {
                headers = parseHeaderLine(line);
            } else {
                parseContentLine(line, headers, packagesMap);
            }
        }

        /* update dependencies of all RPackageInfo */
        for (RPackageInfo rPackage : packagesMap.values()) {
            Set<String> subDependencies = rPackage.getSubDependencies();
            parseDependenciesLine(subDependencies, rPackage.getDepends());
            parseDependenciesLine(subDependencies, rPackage.getImports());
            parseDependenciesLine(subDependencies, rPackage.getSuggests());
        }

        logger.debug("RDependencyResolver - parseInstalledPackagesCommandResult - END - found: {}", packagesMap.size());
        return packagesMap;
    }

    /**
     * Parse the columns line of the command result to an array of headers names
     *
     * @param line result line of the command
     * @return array of headers names
     */
    private String[] parseHeaderLine(String line) {
        List<String> headers = new LinkedList<>();
        for (String value : line.split(" ")) {
            if (StringUtils.isNotBlank(value)) {
                headers.add(value);
            }
        }
        return headers.toArray(new String[0]);
    }

    /**
     * Parse the content line of the command result into a RPackageInfo object
     *
     * @param line         result line of the command
     * @param headers      array of headers names
     * @param packagesMap  map of packages (to update the parsed line)
     */
    private void parseContentLine(String line, String[] headers, Map<String, RPackageInfo> packagesMap) {
        if (StringUtils.isBlank(line)) {
            return;
        }

        int wordStart = 0;
        // The first space-separated token is the row name and becomes the map key. A row with the
        // same name merges into the existing entry, and later values overwrite earlier ones.
        int wordEnd = line.indexOf(" ");
        String packageKey = line.substring(wordStart, wordEnd).trim();
        RPackageInfo rPackageInfo = packagesMap.get(packageKey);
        if (rPackageInfo == null) {
            /* create new RPackageInfo and set to the map */
            rPackageInfo = new RPackageInfo();
            packagesMap.put(packageKey, rPackageInfo);
        }
        /* load all package parameters from the line and set to the RPackageInfo */
        try {
            // Values are matched to headers by position. Any index or null-header error leaves the
            // package with whatever fields were already set, because the catch below only logs.
            for (String header : headers) {
                /* get first word (non white-spaces) */
                wordStart = wordEnd + 1;
                while (line.charAt(wordStart) == ' ') {
                    wordStart++;
                }

                // A leading quote marks a value that may contain spaces, so the value runs to the
                // closing quote instead of the next space.
                if ('"' == line.charAt(wordStart)) {
                    /* value contains white-spaces, don't split it by white-space */
                    wordStart++;
                    wordEnd = line.indexOf("\"", wordStart);
                } else {
                    /* split value by first white-space */
                    wordEnd = line.indexOf(" ", wordStart + 1);
                }

                String word;
                // Once no further space is found, wordEnd is -1 and the value runs to the end of
                // the line.
                if (wordEnd > 0) {
                    word = line.substring(wordStart, wordEnd);
                } else {
                    word = line.substring(wordStart);
                }

                /* skip 'NA' values */
                if (!NA.equals(word)) {
                    rPackageInfo.setValueByHeader(header, word);
                }
            }
        } catch (Exception ex) {
            logger.debug("RDependencyResolver - parseContentLine - error parsing line: {}", line, ex);
        }
    }

    /**
     * Checks if the line is Header line (starts with a white-space)
     *
     * @param line content line
     * @return true if line starts with a white-space, false otherwise
     */
    private boolean isHeaderLine(String line) {
        boolean isHeader = false;
        if (line != null && line.length() > 0) {
            isHeader = line.substring(0, 1).matches("\\s+");
        }
        return isHeader;
    }

    /**
     * Parses R 'DESCRIPTION' file and extracts the dependencies of the R module
     *
     * @param descriptionFilePath path to R 'DESCRIPTION' file
     * @return dependencies of the R module
     */
    private Set<String> parseDescriptionFile(String descriptionFilePath) {
        logger.debug("RDependencyResolver - parseDescriptionFile - START - file: {}", descriptionFilePath);
        String[] linesArray = null;
        Set<String> dependenciesSet = new HashSet<>();

        try {
            linesArray = Files.lines(Paths.get(descriptionFilePath)).toArray(String[]::new);
        } catch (IOException e) {
            logger.error("RDependencyResolver - parseDescriptionFile - error: {}", e.getMessage());
            logger.debug("RDependencyResolver - parseDescriptionFile - exception:", e);
            addManifestFailure(descriptionFilePath);
        }

        if (linesArray != null) {
            /* find section title, read the next lines and extract the dependencies values */
            for (int i = 0; i < linesArray.length; i++) {
                if (descriptionFileSectionStart(linesArray[i])) {
                    this.readSectionContent(linesArray, i, dependenciesSet);
                }
            }
        }

        logger.debug("RDependencyResolver - parseDescriptionFile - END - dependencies found: {}", dependenciesSet.size());
        return dependenciesSet;
    }

    /**
     * reads the section content of the R 'DESCRIPTION' file
     *
     * @param lines lines of the 'DESCRIPTION' file
     * @param startIndex of the section title
     * @param resultSet the section content is added to this set
     */
    private void readSectionContent(String[] lines, int startIndex, Set<String> resultSet) {
        int index = startIndex;

        // A section ends at an empty line, at the end of the file, or at the first line that does
        // not start with whitespace. R continuation lines are indented.
        while (index < lines.length && lines[index] != null && lines[index].length() > 0) {
            /* read line by line to the end of the section */
            String line = lines[index];

            /* verify current line belongs to this section */
            if (index == startIndex || this.isHeaderLine(line)) {
                if (index == startIndex) {
                    /* first line of the section: section title and may contain part of the content */
                    String[] split = line.split(":");
                    if (split.length > 1) {
                        line = split[1];
                    } else {
                        line = " ";
                    }
                }
                /* parse the current line content into resultSet */
                parseDependenciesLine(resultSet, line);
            } else {
                break;
            }
            index++;
        }
    }
    
	/**
	 * Parses the given line contains dependencies and adds them to the given resultSet
	 *
	 * @param resultSet set the parsed dependency names are added to
	 * @param line contains the dependencies
	 */
	private void parseDependenciesLine(Set<String> resultSet, String line) {
		if (StringUtils.isBlank(line)) { 
			return; 
		}
        // Both real newlines and the literal two-character sequence backslash-n, as printed by R
        // inside quoted values, are treated as separators.
        line = line.replaceAll("\n", " ");
        line = line.replaceAll("\\\\n", " ");

        String[] split = line.split(",");
        for (String dependency : split) {
            if (StringUtils.isNotBlank(dependency)) {
                /* find '(' character and remove '(' till the end of line */
                int bracketIndex = dependency.indexOf("(");
                if (bracketIndex < 0) {
                    resultSet.add(dependency.trim());
                } else {
                    resultSet.add(dependency.substring(0, bracketIndex).trim());
                }
            }
        }
    }

    /**
     * Check if the given line is start with R 'DESCRIPTION' file section name
     *
     * @param line is start with R manifest file section name
     * @return  true if the line is section title. false otherwise
     */
    private boolean descriptionFileSectionStart(String line) {
        final String Depends = "depends:";
        final String Imports = "imports:";
        final String Suggests = "suggests:";

        if (line != null && line.length() > 0) {
            String lineLowerCase = line.toLowerCase();
            // Matching ignores case, so "Depends:" and "DEPENDS:" both start a section. Suggests
            // are collected along with Depends and Imports.
            return lineLowerCase.startsWith(Depends) || lineLowerCase.startsWith(Imports) ||
                    lineLowerCase.startsWith(Suggests);
        }
        return false;
    }

    /**
     * Parses Architecture from R 'DESCRIPTION' file 'Built' tag if exists
     *
     * @param descriptionFilePath Path to R 'DESCRIPTION' file
     * @return Architecture value (x86_64, ppc64le), or null if not found
     */
    private String getArchitectureFromDescriptionFile(String descriptionFilePath) {
        String architecture = null;
        try (Scanner scanner = new Scanner(new File(descriptionFilePath))) {
            while (scanner.hasNextLine()) {
                String line = scanner.nextLine();
                if (line.startsWith("Built:")) {
                    String[] builtData = line.split(";");
                    // A Built line with exactly four semicolon-separated fields yields an
                    // architecture: the fourth field if it is not blank, otherwise the second. Any
                    // other shape leaves it null. Only the first Built line is read.
                    if (builtData.length == 4) {
                        if (!builtData[3].trim().isEmpty()) {
                            architecture = builtData[3].trim();
                        } else {
                            architecture = builtData[1].trim();
                        }
                    }
                    break;
                }
            }
        } catch (FileNotFoundException e) {
            logger.error("RDependencyResolver - getArchitectureFromDescriptionFile - error: {} ", e.getMessage());
            logger.debug("RDependencyResolver - getArchitectureFromDescriptionFile - error:", e);
        }
        return architecture;
    }

    @Override
    protected Map<String, Set<String>> rearrangeTopFolders(Set<String> allBoms) {
        return null;
    }

}
