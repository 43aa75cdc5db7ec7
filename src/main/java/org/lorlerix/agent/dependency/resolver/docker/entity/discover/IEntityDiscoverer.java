package org.lorlerix.agent.dependency.resolver.docker.entity.discover;

import java.util.List;

import org.lorlerix.agent.dependency.resolver.docker.entity.AbstractEntity;

/**
 * Finds the Docker images or containers to scan.
 */
public interface IEntityDiscoverer {

    /**
     * The names of these entities are what filterEntities matches.
     */
    List<AbstractEntity> discoverEntities();
}
