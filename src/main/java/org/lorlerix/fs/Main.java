package org.lorlerix.fs;

import org.lorlerix.agent.api.model.AgentProjectInfo;
import org.lorlerix.agent.api.model.DependencyInfo;
import org.lorlerix.agent.dependency.resolver.AbstractDependencyResolver;
import org.lorlerix.agent.dependency.resolver.DependencyResolutionService;
import org.lorlerix.agent.utils.DependencyInfoUtils;
import org.lorlerix.agent.utils.ProjectsScanDirs;
import org.lorlerix.config.FSAConfigurationManager;
import org.lorlerix.modules.ResolutionResult;
import org.lorlerix.termination.FailErrorLevelHandler;
import org.lorlerix.termination.SystemExit;
import org.lorlerix.termination.SystemExitLogLevel;
import org.lorlerix.utils.StatusCode;
import org.lorlerix.utils.logger.LoggerFactory;
import org.lorlerix.utils.metrics.Metrics;
import org.lorlerix.utils.metrics.MetricsUtils;
import org.lorlerix.utils.scaResults.ScaRes;
import org.slf4j.Logger;

import java.io.File;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

/**
 * The program's start: {@code -c FILE} names the agent's properties file, {@code -d DIR[,DIR...]}
 * the folders to scan. It loads the configuration, resolves the projects of the folders with the
 * enabled resolvers, prints their dependency trees, and exits through SystemExit with the run's
 * status code, storing the results file.
 */
public class Main {

    private static final Logger logger = LoggerFactory.getLogger(Main.class);

    private static final String USAGE = "Usage: java -jar security.jar -c CONFIG_FILE -d DIR[,DIR...]";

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
        for (int i = 0; i < args.length; i++) {
            if ("-c".equals(args[i]) && i + 1 < args.length) {
                configFile = new File(args[++i]);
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
        Map<String, Object> properties = config.getPropertiesMap();
        FailErrorLevelHandler.getInstance().setFailErrorLevel(config.getPropertyAsString("failErrorLevel"));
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
        for (ResolutionResult result : results) {
            for (Map.Entry<AgentProjectInfo, Path> project : result.getResolvedProjects().entrySet()) {
                List<DependencyInfo> dependencies = project.getKey().getDependencies();
                System.out.println("Project " + project.getValue() + " (" + result.getDependencyType() + "): "
                        + DependencyInfoUtils.countTreeSize(dependencies) + " dependencies");
                DependencyInfoUtils.printTreeSorted(dependencies, 1);
                projects.add(project.getKey());
            }
        }
        System.out.println("Found " + projects.size() + " project(s)");
        ScaRes.getInstance().handleMetricsResults();
        return StatusCode.SUCCESS;
    }
}
