/*
 * Turns an image's scan result into a project. The coordinates take the image name as the artifact
 * and the tag as the version, with no group. Every found dependency is added to the project's
 * dependency list.
 */
package org.lorlerix.agent.dependency.resolver.docker.entity.project;

import java.util.List;
import java.util.Map;

import org.lorlerix.agent.api.model.AgentProjectInfo;
import org.lorlerix.agent.api.model.Coordinates;
import org.lorlerix.agent.api.model.DependencyInfo;
import org.lorlerix.agent.dependency.resolver.docker.entity.ImageEntity;

/**
 * Names the project of an image by its name and tag.
 */
public class ImageProjectBuilder {

    public ImageProjectBuilder(Map<String, Object> properties) {
    }

    public AgentProjectInfo build(ImageEntity entity, List<DependencyInfo> dependencies) {
        AgentProjectInfo project = new AgentProjectInfo();
        project.setCoordinates(new Coordinates(null, entity.getImageName(), entity.getTag()));
        project.getDependencies().addAll(dependencies);
        return project;
    }
}
