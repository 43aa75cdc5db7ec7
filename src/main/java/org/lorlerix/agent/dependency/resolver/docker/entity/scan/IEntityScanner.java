package org.lorlerix.agent.dependency.resolver.docker.entity.scan;

import java.io.File;
import java.util.List;

import org.lorlerix.agent.api.model.DependencyInfo;
import org.lorlerix.agent.dependency.resolver.docker.entity.AbstractEntity;

/**
 * Finds the system packages and libraries in the tar an entity was saved to.
 */
public interface IEntityScanner {

    /**
     * @return the dependencies found, or null when the tar does not hold what the scanner reads
     */
    List<DependencyInfo> scan(AbstractEntity entity, File tar);
}
