/*
 * Finds .tar archives directly inside each configured scan target directory, filters them by the
 * Docker include and exclude patterns, and wraps each remaining file in a TarEntity with a
 * KubernetesProjectBuilder. The docker.scanImages setting decides for the whole run whether every
 * archive is treated as an image or as a container. Images are scanned through a
 * KubernetesTarScanner wrapping a DockerImageScanner, and containers by a ContainerScanner.
 */
package org.lorlerix.agent.dependency.resolver.docker.entity.discover;

import java.io.File;
import java.io.FilenameFilter;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.lorlerix.agent.dependency.resolver.docker.entity.AbstractEntity;
import org.lorlerix.agent.dependency.resolver.docker.entity.EntityType;
import org.lorlerix.agent.dependency.resolver.docker.entity.TarEntity;
import org.lorlerix.agent.dependency.resolver.docker.entity.project.KubernetesProjectBuilder;
import org.lorlerix.agent.dependency.resolver.docker.entity.save.TarSaver;
import org.lorlerix.agent.dependency.resolver.docker.entity.scan.ContainerScanner;
import org.lorlerix.agent.dependency.resolver.docker.entity.scan.DockerImageScanner;
import org.lorlerix.agent.dependency.resolver.docker.entity.scan.IEntityScanner;
import org.lorlerix.agent.dependency.resolver.docker.entity.scan.KubernetesTarScanner;
import org.lorlerix.config.FSAConfigurationManager;

public class KubernetesDiscoverer implements IEntityDiscoverer {

    private final FSAConfigurationManager config;
    private final Map<String, Object> props;
    private final List<String> includes;
    private final List<String> excludes;
    private final List<String> dependencyDirs;
    private final boolean isScanImages;

    public KubernetesDiscoverer(FSAConfigurationManager config) {
        this.config = config;
        props = config.getPropertiesMap();
        includes = Arrays.asList((String[]) props.get("docker.includes"));
        excludes = Arrays.asList((String[]) props.get("docker.excludes"));
        // Read once here, so a single discoverer never mixes image and container entities.
        isScanImages = (Boolean) props.get("docker.scanImages");
        // Unchecked cast: the cmd.d.scan.target property is expected to hold a list of directory
        // paths.
        dependencyDirs = (List<String>) (props.get("cmd.d.scan.target"));
    }

    @Override
    public List<AbstractEntity> discoverEntities() {
        // search for all tar images
        Set<File> tarFiles = getAllTarFilesKubernetesMode();
        // filter by include/exclude patterns
        final List<File> tarImagesToScan = DiscoverUtils.filterTarFiles(tarFiles, includes, excludes);
        // build results
        return buildEntitiesFromFiles(tarImagesToScan);
    }

    /**
     * Only the top level of each directory is listed, with no recursion, and only names ending in
     * .tar match, so a .tar.gz file or an archive in a subfolder is not found here.
     */
    private Set<File> getAllTarFilesKubernetesMode() {
        Set<File> tarFiles = new HashSet<>();
        FilenameFilter filenameFilter = (dir, name) -> name.endsWith(".tar");
        for (String dir : dependencyDirs) {
            File tarDir = new File(dir);
            // Targets that are plain files or do not exist are skipped silently.
            if (tarDir.isDirectory()) {
                File[] files = tarDir.listFiles(filenameFilter);
                // listFiles returns null on an I/O error, which is treated like an empty
                // directory.
                if (files != null) {
                    // The HashSet drops the same file reached through a target that is listed
                    // twice.
                    tarFiles.addAll(Arrays.asList(files));
                }
            }
        }
        return tarFiles;
    }

    private List<AbstractEntity> buildEntitiesFromFiles(List<File> tarFiles) {
        DiscoverUtils.displayDiscoveredFiles(tarFiles);
        Stream<AbstractEntity> entities;
        if (isScanImages) {
            entities = tarFiles.stream().map(this::buildTarImage);
        } else {
            entities = tarFiles.stream().map(this::buildTarContainer);
        }
        return entities.collect(Collectors.toList());
    }

    /**
     * Each entity gets a fresh scanner, saver and project builder; the Kubernetes scanner receives
     * the properties map and wraps a Docker image scanner.
     */
    private AbstractEntity buildTarImage(File f) {
        IEntityScanner scanner = new KubernetesTarScanner(props, new DockerImageScanner(config));
        TarSaver saver = new TarSaver(f);

        return new TarEntity(f, EntityType.IMAGE, saver, scanner, new KubernetesProjectBuilder());
    }

    private AbstractEntity buildTarContainer(File f) {
        IEntityScanner scanner = new ContainerScanner(config);
        TarSaver saver = new TarSaver(f);
        return new TarEntity(f, EntityType.CONTAINER, saver, scanner, new KubernetesProjectBuilder());
    }
}
