package org.lorlerix.agent.dependency.resolver.docker.entity.scan;

import java.io.File;
import java.util.Collections;
import java.util.List;

import org.lorlerix.config.FSAConfigurationManager;

/**
 * Scans a container exported by `docker export`: the tar is its file system.
 */
public class ContainerScanner extends DockerImageScanner {

    public ContainerScanner(FSAConfigurationManager config) {
        super(config);
    }

    @Override
    protected List<File> extractLayers(File containerDir) {
        // An exported container has no manifest or layers, so the whole extracted folder is
        // scanned as the single layer 1.
        return Collections.singletonList(containerDir);
    }
}
