/*
 * Turns a tar entity's scan result into a project named after the entity, with neither group nor
 * version, and adds every found dependency to its list. Kubernetes tars get built the same way by
 * inheritance.
 */
package org.lorlerix.agent.dependency.resolver.docker.entity.project;

import java.util.List;

import org.lorlerix.agent.api.model.AgentProjectInfo;
import org.lorlerix.agent.api.model.Coordinates;
import org.lorlerix.agent.api.model.DependencyInfo;
import org.lorlerix.agent.dependency.resolver.docker.entity.TarEntity;

/**
 * Names the project of a tar file after the file.
 */
public class TarProjectBuilder {

    public AgentProjectInfo build(TarEntity entity, List<DependencyInfo> dependencies) {
        AgentProjectInfo project = new AgentProjectInfo();
        project.setCoordinates(new Coordinates(null, entity.getName(), null));
        project.getDependencies().addAll(dependencies);
        return project;
    }
}
