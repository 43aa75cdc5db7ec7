package org.lorlerix.agent.dependency.resolver.docker.entity.scan;

import java.io.File;
import java.util.List;
import java.util.Map;

import org.lorlerix.agent.api.model.DependencyInfo;
import org.lorlerix.agent.dependency.resolver.docker.entity.AbstractEntity;

/**
 * Scans the image tars saved from a Kubernetes cluster with the Docker image scanner.
 */
public class KubernetesTarScanner implements IEntityScanner {

    private final DockerImageScanner imageScanner;

    public KubernetesTarScanner(Map<String, Object> properties, DockerImageScanner imageScanner) {
        this.imageScanner = imageScanner;
    }

    @Override
    public List<DependencyInfo> scan(AbstractEntity entity, File tar) {
        // Same result as a Docker image tar, null included.
        return imageScanner.scan(entity, tar);
    }
}
