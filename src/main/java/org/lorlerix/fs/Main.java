package org.lorlerix.fs;

import com.google.gson.GsonBuilder;
import lorlerix.analysis.server.FSAgentServer;
import lorlerix.analysis.utils.ViaLogger;
import lorlerix.analysis.vulnerabilities.VulnerabilitiesAnalysis;
import lorlerix.analysis.vulnerabilities.validation.PreAnalysisValidator;
import lorlerix.via.api.vulnerability.mapping.AnalysisVulnerabilityElements;
import org.apache.commons.lang3.StringUtils;
import org.jfrog.artifactory.client.Artifactory;
import org.jfrog.artifactory.client.ArtifactoryClientBuilder;
import org.jfrog.artifactory.client.model.LightweightRepository;
import org.jfrog.artifactory.client.model.impl.RepositoryTypeImpl;
import org.lorlerix.agent.dependency.resolver.docker.entity.AbstractEntity;
import org.lorlerix.agent.dependency.resolver.docker.entity.discover.IEntityDiscoverer;
import org.lorlerix.agent.dependency.resolver.docker.entity.discover.ImageDiscoverer;
import org.lorlerix.agent.dependency.resolver.docker.entity.discover.KubernetesDiscoverer;
import org.lorlerix.agent.dependency.resolver.docker.entity.discover.TarDiscoverer;
import org.lorlerix.fs.scanOrigins.artifactory.ArtifactoryDockerRepositoryScanner;
import org.lorlerix.agent.api.dispatch.CheckPolicyComplianceResult;
import org.lorlerix.agent.api.dispatch.UpdateInventoryRequest;
import org.lorlerix.agent.api.dispatch.UpdateInventoryResult;
import org.lorlerix.agent.api.model.AgentProjectInfo;
import org.lorlerix.agent.api.model.Coordinates;
import org.lorlerix.agent.client.LorlerixService;
import org.lorlerix.agent.client.WssServiceException;
import org.lorlerix.agent.utils.CloudStorage;
import org.lorlerix.agent.utils.ConfigUtils;
import org.lorlerix.agent.api.model.DependencyInfo;
import org.lorlerix.agent.api.model.DependencyType;
import org.lorlerix.agent.DependencyCalculator;
import org.lorlerix.agent.dependency.resolver.AbstractDependencyResolver;
import org.lorlerix.agent.dependency.resolver.DependencyResolutionService;
import org.lorlerix.agent.utils.DependencyInfoUtils;
import org.lorlerix.agent.utils.ProjectsScanDirs;
import org.lorlerix.config.FSAConfigurationManager;
import org.lorlerix.config.scan.config.RequestConfiguration;
import org.lorlerix.modules.ProjectsDetails;
import org.lorlerix.reports.human.HumanModeHandler;
import org.lorlerix.reports.sarif.SarifReportImpl;
import org.lorlerix.modules.ResolutionResult;
import org.lorlerix.termination.FailErrorLevelHandler;
import org.lorlerix.termination.SystemExit;
import org.lorlerix.termination.SystemExitLogLevel;
import org.lorlerix.utils.StatusCode;
import org.lorlerix.utils.WsApiFactory;
import org.lorlerix.utils.files.FilesScanner;
import org.lorlerix.utils.logger.LoggerFactory;
import org.lorlerix.utils.metrics.Metrics;
import org.lorlerix.utils.metrics.MetricsUtils;
import org.lorlerix.utils.scaResults.ScaRes;
import org.slf4j.Logger;
import via.BaseAnalyzer;
import via.Language;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * The program's start: {@code -c FILE} names the agent's properties file, {@code -d DIR[,DIR...]}
 * the folders to scan. It loads the configuration, resolves the projects of the folders with the
 * enabled resolvers, prints their dependency trees, sends them to the server (wss.url) or, offline,
 * to a request file, and exits through SystemExit with the run's status code, storing the results
 * file.
 */
public class Main {

    private static final Logger logger = LoggerFactory.getLogger(Main.class);

    private static final String PRODUCT_VERSION = "1.0";
    private static final String USAGE = "Usage: java -jar security.jar -c CONFIG_FILE -d DIR[,DIR...] [-appPath APP]";

    public static void main(String[] args) {
        StatusCode statusCode;
        try {
            statusCode = run(args);
        } catch (Exception e) {
            logger.error("Scan failed: {}", e.getMessage());
            logger.debug("Scan failure", e);
            statusCode = StatusCode.ERROR;
        }
        SystemExit.exit(statusCode, null, SystemExitLogLevel.INFO, true);
    }

    /**
     * Runs the scan and returns its status code; main exits with it.
     */
    public static StatusCode run(String[] args) throws Exception {
        File configFile = null;
        List<String> dirs = new ArrayList<>();
        List<String> appPaths = new ArrayList<>();
        for (int i = 0; i < args.length; i++) {
            if ("-c".equals(args[i]) && i + 1 < args.length) {
                configFile = new File(args[++i]);
            } else if ("-appPath".equals(args[i]) && i + 1 < args.length) {
                appPaths.add(args[++i]);
            } else if ("-d".equals(args[i]) && i + 1 < args.length) {
                Arrays.stream(args[++i].split(",")).filter(dir -> !dir.trim().isEmpty()).map(String::trim).forEach(dirs::add);
            } else {
                System.err.println(USAGE);
                return StatusCode.ERROR;
            }
        }
        if (configFile != null && !configFile.isFile()) {
            logger.error("Configuration file not found: {}", configFile);
            return StatusCode.ERROR;
        }

        ScaRes.initResults();
        Metrics.Initialize();
        FSAConfigurationManager config = new FSAConfigurationManager(configFile, dirs);
        // an application is analysed against the dependencies of the folders scanned with it
        appPaths.forEach(appPath -> config.getAppPathsToDependencyDirs().put(appPath, new HashSet<>(dirs)));
        Map<String, Object> properties = config.getPropertiesMap();
        FailErrorLevelHandler.getInstance().setFailErrorLevel(config.getPropertyAsString("failErrorLevel"));
        WsApiFactory.setConfiguration(config);
        MetricsUtils.addScanVitals(properties);

        List<String> scanDirs = ProjectsScanDirs.getAllScanDirs(config);
        if (scanDirs.isEmpty()) {
            logger.error("No folder to scan. {}", USAGE);
            return StatusCode.ERROR;
        }
        DependencyResolutionService resolutionService = new DependencyResolutionService(properties);
        String resolverNames = resolutionService.getResolvers().stream()
                .map(AbstractDependencyResolver::getDependencyTypeName).collect(Collectors.joining(", "));
        System.out.println("Scanning " + String.join(", ", scanDirs) + " with the resolvers: " + resolverNames);

        List<ResolutionResult> results = resolutionService.resolveDependencies(scanDirs);
        List<AgentProjectInfo> projects = new ArrayList<>();
        Map<String, AgentProjectInfo> applications = new HashMap<>();
        for (ResolutionResult result : results) {
            for (Map.Entry<AgentProjectInfo, Path> project : result.getResolvedProjects().entrySet()) {
                List<DependencyInfo> dependencies = project.getKey().getDependencies();
                System.out.println("Project " + project.getValue() + " (" + result.getDependencyType() + "): "
                        + DependencyInfoUtils.countTreeSize(dependencies) + " dependencies");
                DependencyInfoUtils.printTreeSorted(dependencies, 1);
                projects.add(project.getKey());
                // an application in the project's folder is analysed against it
                appPaths.stream().filter(app -> folderOf(Paths.get(app)).equals(folderOf(project.getValue())))
                        .forEach(app -> applications.put(app, project.getKey()));
            }
        }
        for (AgentProjectInfo project : javaApplicationProjects(config, applications)) {
            System.out.println("Project " + project.getCoordinates().getArtifactId() + " (java): "
                    + project.getDependencies().size() + " dependencies");
            DependencyInfoUtils.printTreeSorted(project.getDependencies(), 1);
            projects.add(project);
        }
        for (AgentProjectInfo project : pythonApplicationProjects(config, applications)) {
            System.out.println("Project " + project.getCoordinates().getArtifactId() + " (python): "
                    + project.getDependencies().size() + " dependencies");
            DependencyInfoUtils.printTreeSorted(project.getDependencies(), 1);
            projects.add(project);
        }
        for (AgentProjectInfo project : scanDockerEntities(config)) {
            List<DependencyInfo> dependencies = project.getDependencies();
            System.out.println("Project " + project.getCoordinates().getArtifactId() + ":" + project.getCoordinates().getVersion()
                    + " (docker): " + DependencyInfoUtils.countTreeSize(dependencies) + " dependencies");
            DependencyInfoUtils.printTreeSorted(dependencies, 1);
            projects.add(project);
        }
        System.out.println("Found " + projects.size() + " project(s)");
        ScaRes.getInstance().handleMetricsResults();
        List<AgentProjectInfo> sent = projectsToSend(projects, resultsPaths(results), config.getPropertyAsString("projectName"));
        // with projectName the applications' projects are sent as one
        applications.replaceAll((app, project) -> sent.contains(project) ? project : sent.get(0));
        return sendToServer(config, sent, applications);
    }

    /**
     * The folder of a path: the path itself, or the folder of a file.
     */
    private static Path folderOf(Path path) {
        Path absolute = path.toAbsolutePath().normalize();
        return absolute.toFile().isFile() ? absolute.getParent() : absolute;
    }

    /**
     * A project for each Java application path of the configuration, holding the jars of its
     * dependency folders (with their SHA-1), which its reachability analysis runs against (in applications).
     */
    private static List<AgentProjectInfo> javaApplicationProjects(FSAConfigurationManager config, Map<String, AgentProjectInfo> applications) {
        List<AgentProjectInfo> projects = new ArrayList<>();
        for (Map.Entry<String, Set<String>> app : config.getAppPathsToDependencyDirs().entrySet()) {
            if (FSAConfigurationManager.DEFAULT_KEY.equals(app.getKey()) || Language.detect(app.getKey()) != Language.Java) {
                continue;
            }
            File appFile = new File(app.getKey()).getAbsoluteFile();
            AgentProjectInfo project = new AgentProjectInfo();
            project.setCoordinates(new Coordinates(null, appFile.getName(), null));
            for (String dir : app.getValue()) {
                for (String jar : new FilesScanner().getDirectoryContent(dir, new String[]{"**/*.jar"}, new String[0])) {
                    File file = new File(dir, jar).getAbsoluteFile();
                    if (file.equals(appFile)) {
                        continue;
                    }
                    DependencyInfo dependency = new DependencyInfo(null, file.getName(), null);
                    dependency.setDependencyType(DependencyType.JAVA);
                    dependency.setFilename(file.getName());
                    dependency.setSystemPath(file.getPath());
                    try {
                        dependency.setSha1(DependencyCalculator.calculateSHA1(file));
                    } catch (IOException e) {
                        logger.warn("Failed to hash {}: {}", file, e.getMessage());
                        continue;
                    }
                    project.getDependencies().add(dependency);
                }
            }
            if (!project.getDependencies().isEmpty()) {
                projects.add(project);
                applications.put(app.getKey(), project);
            }
        }
        return projects;
    }

    /**
     * A project for each Python application path of the configuration (its requirements.txt), holding
     * the requirements whose module (a package folder or a .py file) is in its dependency folders, e.g.
     * a site-packages folder; the module's path is the dependency's system path and module path, and
     * its SHA-1 is computed from name and version as the package archive is not at hand; the application
     * is analysed against it (in applications).
     */
    private static List<AgentProjectInfo> pythonApplicationProjects(FSAConfigurationManager config, Map<String, AgentProjectInfo> applications) {
        List<AgentProjectInfo> projects = new ArrayList<>();
        for (Map.Entry<String, Set<String>> app : config.getAppPathsToDependencyDirs().entrySet()) {
            File requirements = new File(app.getKey()).getAbsoluteFile();
            if (FSAConfigurationManager.DEFAULT_KEY.equals(app.getKey()) || Language.detect(app.getKey()) != Language.Python
                    || !requirements.getName().equals("requirements.txt")) {
                continue;
            }
            AgentProjectInfo project = new AgentProjectInfo();
            project.setCoordinates(new Coordinates(null, requirements.getParentFile().getName(), null));
            List<String> lines;
            try {
                lines = Files.readAllLines(requirements.toPath());
            } catch (IOException e) {
                logger.error("Failed to read {}: {}", requirements, e.getMessage());
                continue;
            }
            for (String line : lines) {
                String[] requirement = line.replaceAll("[#;].*", "").trim().split("\\s*(\\[.*\\])?\\s*(==|>=|<=|~=|!=|<|>)\\s*", 2);
                if (requirement[0].isEmpty() || requirement[0].startsWith("-")) {
                    continue;
                }
                String name = requirement[0];
                String version = requirement.length > 1 ? requirement[1].split(",")[0].trim() : null;
                String module = name.toLowerCase().replace('-', '_');
                for (String dir : app.getValue()) {
                    String[] found = new FilesScanner().getDirectoryContent(dir, new String[]{"**/" + module + "/__init__.py", "**/" + module + ".py"}, new String[0]);
                    if (found.length == 0) {
                        continue;
                    }
                    String sha1 = DependencyInfoUtils.calculateAdditionalSha1(name.toLowerCase(), version, DependencyType.PYTHON);
                    if (sha1 == null) {
                        logger.warn("{}: {} has no version, left out", requirements, name);
                        break;
                    }
                    File file = new File(dir, found[0]).getAbsoluteFile();
                    File modulePath = file.getName().equals("__init__.py") ? file.getParentFile() : file;
                    DependencyInfo dependency = new DependencyInfo(name, name, version);
                    dependency.setDependencyType(DependencyType.PYTHON);
                    dependency.setDependencyFile(requirements.getPath());
                    dependency.setSystemPath(modulePath.getPath());
                    dependency.setAdditionalSha1(sha1);
                    dependency.setSha1(sha1);
                    dependency.initAnalysisInputs();
                    dependency.getAnalysisInputs().getModulesToPaths().put(module, modulePath.getPath());
                    project.getDependencies().add(dependency);
                    break;
                }
            }
            if (!project.getDependencies().isEmpty()) {
                projects.add(project);
                applications.put(app.getKey(), project);
            }
        }
        return projects;
    }

    /**
     * The Docker images that `docker images` lists (docker.scanImages), the image or container tars
     * in the scanned folders (docker.scanTarFiles; only those right in them with docker.kubernetes)
     * and the images of the Artifactory Docker repositories (artifactory.enableScan), a project each.
     */
    private static List<AgentProjectInfo> scanDockerEntities(FSAConfigurationManager config) {
        List<IEntityDiscoverer> discoverers = new ArrayList<>();
        if (config.getPropertyAsBoolean("docker.scanImages")) {
            discoverers.add(new ImageDiscoverer(config));
        }
        if (config.getPropertyAsBoolean("docker.scanTarFiles")) {
            discoverers.add(config.getPropertyAsBoolean("docker.kubernetes") ? new KubernetesDiscoverer(config) : new TarDiscoverer(config));
        }
        List<AgentProjectInfo> projects = new ArrayList<>();
        for (IEntityDiscoverer discoverer : discoverers) {
            for (AbstractEntity entity : discoverer.discoverEntities()) {
                AgentProjectInfo project = entity.scan();
                if (project != null) {
                    projects.add(project);
                }
            }
        }
        if (config.getPropertyAsBoolean("artifactory.enableScan")) {
            projects.addAll(scanArtifactory(config));
        }
        return projects;
    }

    /**
     * The local and virtual Docker repositories of the Artifactory server at artifactory.url, with
     * artifactory.accessToken or else artifactory.userName and artifactory.userPassword.
     */
    private static List<AgentProjectInfo> scanArtifactory(FSAConfigurationManager config) {
        ArtifactoryClientBuilder builder = ArtifactoryClientBuilder.create().setUrl(config.getPropertyAsString("artifactory.url"));
        if (StringUtils.isNotBlank(config.getPropertyAsString("artifactory.accessToken"))) {
            builder.setAccessToken(config.getPropertyAsString("artifactory.accessToken"));
        } else {
            builder.setUsername(config.getPropertyAsString("artifactory.userName")).setPassword(config.getPropertyAsString("artifactory.userPassword"));
        }
        List<AgentProjectInfo> projects = new ArrayList<>();
        try (Artifactory artifactory = builder.build()) {
            ArtifactoryDockerRepositoryScanner scanner = new ArtifactoryDockerRepositoryScanner(config, artifactory);
            for (RepositoryTypeImpl type : Arrays.asList(RepositoryTypeImpl.LOCAL, RepositoryTypeImpl.VIRTUAL)) {
                for (LightweightRepository repository : artifactory.repositories().list(type)) {
                    if ("docker".equalsIgnoreCase(repository.getPackageType())) {
                        projects.addAll(scanner.scanArtifactoryDockerRepository(repository));
                    }
                }
            }
        } catch (RuntimeException e) {
            logger.error("Failed to scan the Artifactory repositories of {}: {}", config.getPropertyAsString("artifactory.url"), e.getMessage());
        }
        return projects;
    }

    /**
     * The projects as the server takes them: each named after its folder, or all in one named
     * by the projectName setting.
     */
    static List<AgentProjectInfo> projectsToSend(List<AgentProjectInfo> projects, Map<AgentProjectInfo, Path> paths, String projectName) {
        if (StringUtils.isNotBlank(projectName)) {
            AgentProjectInfo project = new AgentProjectInfo();
            project.setCoordinates(new Coordinates(null, projectName, null));
            projects.forEach(found -> project.getDependencies().addAll(found.getDependencies()));
            return Collections.singletonList(project);
        }
        for (AgentProjectInfo project : projects) {
            if (project.getCoordinates() == null) {
                Path path = paths.get(project);
                Path folder = path.toFile().isFile() ? path.toAbsolutePath().getParent() : path;
                project.setCoordinates(new Coordinates(null, folder.getFileName().toString(), null));
            }
        }
        return projects;
    }

    private static Map<AgentProjectInfo, Path> resultsPaths(List<ResolutionResult> results) {
        Map<AgentProjectInfo, Path> paths = new HashMap<>();
        results.forEach(result -> paths.putAll(result.getResolvedProjects()));
        return paths;
    }

    /**
     * Offline, the update request goes to a file; else the projects are checked against the
     * policies (human, sarif.generate) for the reports, sent as the product's
     * inventory, and, with impact analysis, checked for vulnerable libraries.
     */
    private static StatusCode sendToServer(FSAConfigurationManager config, List<AgentProjectInfo> projects,
                                           Map<String, AgentProjectInfo> applications) {
        RequestConfiguration request = config.getRequest();
        String wssUrl = ConfigUtils.getWssUrl(config);
        LorlerixService service = new LorlerixService(wssUrl);
        if (config.getPropertyAsBoolean("offline")) {
            UpdateInventoryRequest offlineRequest = service.offlineUpdate(request.getApiToken(), request.getProductName(),
                    PRODUCT_VERSION, projects, request.getUserKey(), null);
            File requestFile = new File(config.getPropertyAsString("offline.requestFile"));
            try (Writer writer = new OutputStreamWriter(new FileOutputStream(requestFile), StandardCharsets.UTF_8)) {
                new GsonBuilder().setPrettyPrinting().create().toJson(offlineRequest, writer);
            } catch (IOException e) {
                logger.error("Failed to write the offline request {}: {}", requestFile, e.getMessage());
                return StatusCode.ERROR;
            }
            System.out.println("Offline request written to " + requestFile.getAbsolutePath());
            return StatusCode.SUCCESS;
        }
        try {
            StatusCode statusCode = StatusCode.SUCCESS;
            boolean sarif = config.getPropertyAsBoolean("sarif.generate");
            if (config.getPropertyAsBoolean("human") || sarif) {
                CheckPolicyComplianceResult policyResult = service.checkPolicyCompliance(request.getApiToken(), request.getUserKey(),
                        request.getProductName(), PRODUCT_VERSION, projects);
                HumanModeHandler.registerHumanModeHandler(config.getPropertiesMap(), policyResult);
                if (sarif && !generateSarifReport(config, wssUrl, projects, policyResult)) {
                    statusCode = StatusCode.POLICY_VIOLATION;
                }
            }
            UpdateInventoryResult updateResult = service.update(request.getApiToken(), request.getUserKey(),
                    request.getProductName(), PRODUCT_VERSION, projects);
            String appUrl = wssUrl.replaceAll("/agent$", "");
            updateResult.getProjectNamesToIds().forEach((name, id) ->
                    System.out.println("Project name: " + name + " URL: " + appUrl + FSAgentServer.PROJECT_URL_PREFIX + id));
            if (config.getPropertyAsBoolean("enableImpactAnalysis")) {
                for (AgentProjectInfo project : projects) {
                    FSAgentServer server = new FSAgentServer(project, service, request.getApiToken(), request.getUserKey());
                    AnalysisVulnerabilityElements elements = server.send(project.getDependencies());
                    System.out.println("Project " + project.getCoordinates().getArtifactId() + ": "
                            + elements.getSha1ToElements().size() + " vulnerable libraries");
                    analyzeImpact(config, project, server, applications);
                }
            }
            CloudStorage.uploadJsonLogs(new HashMap<>(), config);
            return statusCode;
        } catch (WssServiceException | IllegalStateException e) {
            logger.error(e.getMessage());
            return StatusCode.ERROR;
        }
    }

    /**
     * Writes report.sarif in the sarif.outputFolder; false when a sarif.threshold.* count is
     * reached.
     */
    private static boolean generateSarifReport(FSAConfigurationManager config, String wssUrl, List<AgentProjectInfo> projects,
                                               CheckPolicyComplianceResult policyResult) {
        RequestConfiguration request = config.getRequest();
        Map<String, Object> properties = config.getPropertiesMap();
        SarifReportImpl report = new SarifReportImpl(wssUrl, request.getApiToken(), request.getUserKey(),
                config.getPropertyAsString("sarif.outputFolder"), new ProjectsDetails(projects), policyResult,
                (String) properties.get("sarif.threshold.critical"), (String) properties.get("sarif.threshold.high"),
                (String) properties.get("sarif.threshold.medium"), (String) properties.get("sarif.threshold.low"));
        try {
            return report.generateSarifReport();
        } catch (Exception e) {
            logger.error("Failed to write the SARIF report: {}", e.getMessage());
            return true;
        }
    }

    /**
     * Runs the reachability analysis of each application path whose project it is (applications) on the
     * project's dependencies, at the level of the euaMode setting (rough by default), and prints the traces from
     * the application to vulnerable elements.
     */
    private static void analyzeImpact(FSAConfigurationManager config, AgentProjectInfo project, FSAgentServer server,
                                      Map<String, AgentProjectInfo> applications) {
        for (String appPath : config.getAppPathsToDependencyDirs().keySet()) {
            if (applications.get(appPath) != project) {
                continue;
            }
            Language language = Language.detect(appPath);
            if (language == null) {
                logger.error("Impact analysis of {}: could not determine the language of the application", appPath);
                continue;
            }
            String languageName = language == Language.CSharp ? "dotnet" : language.name().toLowerCase();
            // every analysis works in a folder of its own
            ViaLogger.getInstance().setNewTempPath();
            ViaLogger.getInstance().setShouldWriteToFile(true);
            System.out.println("Impact analysis of " + appPath + ": work folder " + ViaLogger.getInstance().getEUALogsDirectory());
            Map<String, String> metaData = new HashMap<>();
            metaData.put(BaseAnalyzer.APP_PATH, appPath);
            metaData.put(BaseAnalyzer.PROJECT_NAME, project.getCoordinates().getArtifactId());
            metaData.put(BaseAnalyzer.DEBUG, String.valueOf(config.getPropertyAsBoolean("euaDebug")));
            try {
                Integer level = PreAnalysisValidator.getEuaMode(config.getPropertiesMap());
                VulnerabilitiesAnalysis analysis = level == null ? VulnerabilitiesAnalysis.getAnalysis(languageName)
                        : VulnerabilitiesAnalysis.getAnalysis(languageName, level);
                Collection<String> traces = analysis.runAnalysis(server, project.getDependencies(), metaData);
                System.out.println("Impact analysis of " + appPath + ": " + traces.size() + " trace(s) to vulnerable elements");
                traces.forEach(trace -> System.out.println("  " + trace));
            } catch (Exception e) {
                logger.error("Impact analysis of {} failed: {}", appPath, e.getMessage());
                logger.debug("Impact analysis failure", e);
            }
        }
    }
}
