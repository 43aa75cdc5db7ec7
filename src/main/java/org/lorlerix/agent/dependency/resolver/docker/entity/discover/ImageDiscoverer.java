/*
 * Lists local Docker images by running docker images and turns each output row into an ImageEntity
 * with its own saver, scanner and project builder. It then narrows the list with include and
 * exclude patterns and a final validity check. Configuration is read once in the constructor, and
 * a non-blank docker.includeSingleScan replaces the include list with that single pattern and
 * clears the excludes. A command failure, empty output, empty filter result or failed validation
 * yields an empty list rather than an exception.
 */
package org.lorlerix.agent.dependency.resolver.docker.entity.discover;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.lorlerix.agent.dependency.resolver.docker.entity.AbstractEntity;
import org.lorlerix.agent.dependency.resolver.docker.entity.ImageEntity;
import org.lorlerix.agent.dependency.resolver.docker.entity.project.ImageProjectBuilder;
import org.lorlerix.agent.dependency.resolver.docker.entity.save.ImageSaver;
import org.lorlerix.agent.dependency.resolver.docker.entity.scan.DockerImageScanner;
import org.lorlerix.agent.utils.docker.DockerUtils;
import org.lorlerix.config.FSAConfigurationManager;
import org.lorlerix.utils.command.Command;
import org.lorlerix.utils.logger.LoggerFactory;

public class ImageDiscoverer implements IEntityDiscoverer {

    private static final Logger logger = LoggerFactory.getLogger(DockerUtils.class);
    private final FSAConfigurationManager config;
    private final Map<String, Object> props;
    private final List<String> includes;
    private final List<String> excludes;
    private final String includeSingleScan;
    private final boolean excludeBaseImage;

    public ImageDiscoverer(FSAConfigurationManager config) {
        this.config = config;
        props = config.getPropertiesMap();
        // When set, this value becomes the only include pattern and is also passed to validation
        // as the single-scan flag.
        includeSingleScan = (String) props.get("docker.includeSingleScan");
        // Unboxed directly, so the property must be present in the map.
        excludeBaseImage = (Boolean) props.get("docker.excludeBaseImage");
        if (StringUtils.isNotBlank(includeSingleScan)) {
            includes = Collections.singletonList(includeSingleScan);
            excludes = Collections.emptyList();
        } else {
            includes = Arrays.asList((String[]) props.get("docker.includes"));
            excludes = Arrays.asList((String[]) props.get("docker.excludes"));
        }
    }

    @Override
    public List<AbstractEntity> discoverEntities() {
        logger.debug("ImageDiscoverer - discoverEntities - START");
        // getting results
        Command cmd = new Command(".", "docker", "images");
        cmd.execute();
        Collection<String> lines = cmd.getOutputLines();
        // A failed command, or one with no output, ends discovery early with an empty list, so
        // filtering and validation never see partial data.
        if (cmd.isErrorOrEmptyOutput()) {
            logger.debug("ImageDiscoverer - discoverEntities - END - command error");
            return Collections.emptyList();
        }

        //building entries
        Collection<AbstractEntity> entities = buildImages(lines);
        // filter
        List<AbstractEntity> filteredEntities = DiscoverUtils.filterEntities(entities, includes, excludes);
        // validate results
        if (!areEntitiesValid(filteredEntities)) {
            // Validation is all or nothing: a failed check discards every filtered image.
            filteredEntities = Collections.emptyList();
        }

        logger.debug("ImageDiscoverer - discoverEntities - END - {}", filteredEntities.size());
        return filteredEntities;
    }

    private Collection<AbstractEntity> buildImages(Collection<String> lines) {
        logger.debug("ImageDiscoverer - buildImages - START");
        Collection<AbstractEntity> entities = new LinkedList<>();
        for (String line : lines) {
            // The header row of docker images output starts with REPOSITORY and is skipped; every
            // other line is split on runs of whitespace.
            if (!line.startsWith("REPOSITORY")) {
                String split[] = line.split("\\s+");
                // columns: repository, tag, image id
                if (split.length > 2) {
                    // For a row like nginx latest abc123 5 days ago 140MB, the first three tokens
                    // give name nginx, tag latest and id abc123; the remaining columns are
                    // ignored.
                    entities.add(buildImage(split[0], split[1], split[2]));
                } else {
                    // Blank or truncated lines with fewer than three tokens are logged and dropped
                    // rather than failing the whole listing.
                    logger.warn("Docker image line content is ignored: {}", line);
                }
            }
        }
        logger.debug("ImageDiscoverer - buildImages - END - {}", entities.size());
        return entities;
    }

    private ImageEntity buildImage(String imageName, String tag, String id) {
        DockerImageScanner scanner = new DockerImageScanner(config);
        ImageSaver saver = new ImageSaver(imageName, id);
        ImageProjectBuilder builder = new ImageProjectBuilder(props);
        return new ImageEntity(imageName, tag, id, saver, scanner, builder);
    }

    /**
     * An empty filter result fails early with a warning; otherwise the check is delegated to
     * DiscoverUtils with whether a single-image scan was requested and the excludeBaseImage
     * setting.
     */
    private boolean areEntitiesValid(Collection<AbstractEntity> entities) {
        if (entities.isEmpty()) {
            logger.warn("Couldn't find any docker images by docker includes/excludes pattern");
            return false;
        }
        return DiscoverUtils.areEntitiesValid(entities, StringUtils.isNotBlank(includeSingleScan), excludeBaseImage);
    }
}
