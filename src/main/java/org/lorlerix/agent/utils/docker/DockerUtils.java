/*
 * Static helpers for extracted container images. One tells a Docker schema v2 index from an OCI
 * one by its media types. One adds a per-distribution count of system packages to an entity's
 * statistics. One runs the folder dependency resolvers over an extracted directory and records the
 * run as a timed step. The helpers share no state besides the logger.
 */
package org.lorlerix.agent.utils.docker;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.File;
import java.io.IOException;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.lorlerix.agent.api.model.DependencyInfo;
import org.lorlerix.agent.dependency.resolver.DependencyResolutionService;
import org.lorlerix.agent.dependency.resolver.docker.entity.AbstractEntity;
import org.lorlerix.config.FSAConfigurationManager;
import org.lorlerix.modules.ResolutionResult;
import org.lorlerix.statistics.CompletionStatus;
import org.lorlerix.statistics.Statistics;
import org.lorlerix.statistics.StatisticsTypes.Docker.DockerEntityStatistics;
import org.lorlerix.utils.logger.LoggerFactory;
import org.lorlerix.utils.os.linux.OSDistribution;

public class DockerUtils {

    private static final Logger logger = LoggerFactory.getLogger(DockerUtils.class);
    /**
     * Matched as a prefix, so the single-manifest type and the manifest list type
     * (…manifest.list.v2+json) both count as Docker v2.
     */
    private static final String DOCKER_V2_MEDIA_TYPE = "application/vnd.docker.distribution.manifest";

    private DockerUtils() {
    }

    /**
     * @return true when an index.json, or a manifest it lists, has a Docker schema v2 media type
     * rather than an OCI one
     */
    public static boolean isDockerSchemaV2(String indexJson) {
        try {
            JsonNode index = new ObjectMapper().readTree(indexJson);
            // A missing mediaType reads as an empty string and fails the test without throwing; an
            // OCI type such as application/vnd.oci.image.index.v1+json also fails, and the
            // manifests are checked next.
            if (index.path("mediaType").asText().startsWith(DOCKER_V2_MEDIA_TYPE)) {
                return true;
            }
            for (JsonNode manifest : index.path("manifests")) {
                if (manifest.path("mediaType").asText().startsWith(DOCKER_V2_MEDIA_TYPE)) {
                    return true;
                }
            }
        } catch (IOException e) {
            // Malformed JSON is only logged at debug level, and the method answers false.
            logger.debug("isDockerSchemaV2 - not JSON: {}", e.getMessage());
        }
        return false;
    }

    /**
     * Adds to the entity's statistics how many system packages each distribution gave.
     */
    public static void calculateSystemPackagesStatistics(Collection<DependencyInfo> systemPackages, AbstractEntity entity) {
        // OS info that is not an OSDistribution, null included, falls under one shared key. For
        // example, two packages of one distribution type and one package without OS info give
        // counts 2 and 1. The grouping map is a HashMap, so sub-statistics come in no fixed order.
        Map<String, Long> byDistribution = systemPackages.stream()
                .collect(Collectors.groupingBy(dependency -> dependency.getOsInfo() instanceof OSDistribution
                        ? String.valueOf(((OSDistribution) dependency.getOsInfo()).getType()) : "an unknown distribution", Collectors.counting()));
        byDistribution.forEach((distribution, count) -> {
            Statistics statistics = new Statistics("System packages of " + distribution + ": " + count);
            statistics.endStatisticLog(CompletionStatus.COMPLETED);
            entity.getSubStatistics().add(statistics);
        });
        logger.info("Found {} system packages in '{}'", systemPackages.size(), entity.getName());
    }

    /**
     * Resolves the libraries of the projects found in the extracted entity with the enabled
     * resolvers, as in a scanned folder.
     */
    public static List<DependencyInfo> resolveDockerEntityDependencies(FSAConfigurationManager config, File dir, DockerEntityStatistics statistics) {
        Statistics step = new Statistics("Resolve the libraries of " + dir);
        step.startStatisticLog();
        List<DependencyInfo> dependencies = new LinkedList<>();
        // A new resolution service is built on each call from the configuration's properties.
        // Dependencies of all resolved projects are appended without merging, so duplicates across
        // projects remain.
        for (ResolutionResult result : new DependencyResolutionService(config.getPropertiesMap()).resolveDependencies(Collections.singletonList(dir.getPath()))) {
            result.getResolvedProjects().keySet().forEach(project -> dependencies.addAll(project.getDependencies()));
        }
        // An exception from resolution propagates before this line, so the step is neither ended
        // nor added to the entity statistics.
        step.endStatisticLog(CompletionStatus.COMPLETED);
        statistics.getSubStatistics().add(step);
        return dependencies;
    }
}
