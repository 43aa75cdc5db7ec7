package org.lorlerix.agent.dependency.resolver.docker.entity;

import java.io.File;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;

import lombok.Getter;
import org.slf4j.Logger;
import org.lorlerix.agent.api.model.AgentProjectInfo;
import org.lorlerix.agent.api.model.DependencyInfo;
import org.lorlerix.agent.dependency.resolver.docker.entity.scan.IEntityScanner;
import org.lorlerix.statistics.CompletionStatus;
import org.lorlerix.statistics.Statistics;
import org.lorlerix.statistics.StatisticsTypes.Docker.DockerEntityStatistics;
import org.lorlerix.utils.logger.LoggerFactory;

/**
 * An image or container found by a discoverer: saved as a tar, scanned, and turned into one
 * project.
 */
@Getter
public abstract class AbstractEntity {

    private static final Logger logger = LoggerFactory.getLogger(AbstractEntity.class);

    private final EntityType type;
    private final IEntityScanner scanner;
    private final DockerEntityStatistics statistics;
    private final Collection<Statistics> subStatistics = new LinkedList<>();

    protected AbstractEntity(EntityType type, IEntityScanner scanner) {
        this.type = type;
        this.scanner = scanner;
        // For example "Scan Docker image" or "Scan Docker container".
        this.statistics = new DockerEntityStatistics("Scan Docker " + type.name().toLowerCase());
    }

    /**
     * @return the name the includes and excludes are matched against
     */
    public abstract String getName();

    /**
     * @return the entity as a tar file, or null when it could not be saved
     */
    protected abstract File save();

    protected abstract AgentProjectInfo buildProject(List<DependencyInfo> dependencies);

    /**
     * Removes what save() wrote, once the tar is scanned.
     */
    protected void release(File tar) {
    }

    /**
     * @return the project of the entity, or null when it could not be saved or scanned
     */
    public AgentProjectInfo scan() {
        statistics.startStatisticLog();
        // The name is set before saving, so a failed save is still logged under it.
        statistics.setCoordinates(getName());
        File tar = save();
        // A failed save ends the statistic as FAILED; release isn't called because nothing was
        // written.
        if (tar == null) {
            logger.warn("Failed to save docker {} '{}'", type.name().toLowerCase(), getName());
            statistics.endStatisticLog(CompletionStatus.FAILED);
            return null;
        }
        try {
            // Null from the scanner means failure. An empty list completes with a project without
            // dependencies.
            List<DependencyInfo> dependencies = scanner.scan(this, tar);
            // Attached after the scan, which can add to the sub-statistics through the getter.
            statistics.setSubStatistics(subStatistics);
            statistics.endStatisticLog(dependencies == null ? CompletionStatus.FAILED : CompletionStatus.COMPLETED);
            return dependencies == null ? null : buildProject(dependencies);
        } finally {
            // Runs even when the scanner throws.
            release(tar);
        }
    }
}
