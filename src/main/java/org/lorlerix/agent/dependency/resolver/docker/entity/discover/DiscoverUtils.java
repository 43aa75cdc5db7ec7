package org.lorlerix.agent.dependency.resolver.docker.entity.discover;

import java.io.File;
import java.util.Collection;
import java.util.List;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.lorlerix.agent.dependency.resolver.docker.entity.AbstractEntity;
import org.lorlerix.utils.logger.LoggerFactory;

/**
 * Filters what the discoverers found by the docker.includes and docker.excludes regular
 * expressions.
 */
public class DiscoverUtils {

    private static final Logger logger = LoggerFactory.getLogger(DiscoverUtils.class);

    private DiscoverUtils() {
    }

    /**
     * Keeps the entities whose name a include finds and no exclude does.
     */
    public static List<AbstractEntity> filterEntities(Collection<AbstractEntity> entities, List<String> includes, List<String> excludes) {
        // An empty includes list keeps nothing, because matching any of no regexes is false.
        return entities.stream().filter(entity -> isIncluded(entity.getName(), includes, excludes)).collect(Collectors.toList());
    }

    /**
     * Keeps the files whose path a include finds and no exclude does.
     */
    public static List<File> filterTarFiles(Collection<File> files, List<String> includes, List<String> excludes) {
        // The regexes see the absolute path, so an include like "images/" matches anywhere in it.
        return files.stream().filter(file -> isIncluded(file.getAbsolutePath(), includes, excludes)).collect(Collectors.toList());
    }

    /**
     * A single scan, and leaving out the base image's packages, both need exactly one image.
     */
    public static boolean areEntitiesValid(Collection<AbstractEntity> entities, boolean isSingleScan, boolean excludeBaseImage) {
        // Without either flag any count passes, zero included.
        if ((isSingleScan || excludeBaseImage) && entities.size() != 1) {
            logger.warn("docker.includeSingleScan and docker.excludeBaseImage need one image, {} were found: {}", entities.size(),
                    entities.stream().map(AbstractEntity::getName).collect(Collectors.toList()));
            return false;
        }
        return true;
    }

    public static void displayDiscoveredFiles(List<File> files) {
        logger.info("Found {} docker tar files to scan", files.size());
        files.forEach(file -> logger.info("  {}", file.getAbsolutePath()));
    }

    private static boolean isIncluded(String name, List<String> includes, List<String> excludes) {
        // An exclude wins over an include that matches the same name.
        return matchesAny(name, includes) && !matchesAny(name, excludes);
    }

    private static boolean matchesAny(String name, List<String> regexes) {
        // find() matches anywhere, so "nginx" keeps "my-nginx:1.25". An invalid regex throws
        // PatternSyntaxException.
        return regexes.stream().anyMatch(regex -> Pattern.compile(regex).matcher(name).find());
    }
}
