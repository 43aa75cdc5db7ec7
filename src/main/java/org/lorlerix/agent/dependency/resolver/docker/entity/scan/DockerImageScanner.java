/*
 * Reads the system packages and libraries held in a saved image tar. scan unpacks the tar into a
 * temporary folder and asks extractLayers for the unpacked layer folders. It then scans each
 * layer's system packages in order, resolves libraries across the whole unpacked folder, and
 * finally deletes that folder. Subclasses change only how layers are found: one follows an OCI
 * index, another treats the unpacked folder itself as the single layer.
 */
package org.lorlerix.agent.dependency.resolver.docker.entity.scan;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.LinkedList;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.slf4j.Logger;
import org.lorlerix.agent.api.model.DependencyInfo;
import org.lorlerix.agent.dependency.resolver.docker.entity.AbstractEntity;
import org.lorlerix.agent.utils.docker.DockerImageSystemPackagesManager;
import org.lorlerix.agent.utils.docker.DockerUtils;
import org.lorlerix.config.FSAConfigurationManager;
import org.lorlerix.config.scan.config.AgentConfiguration;
import org.lorlerix.utils.archive.ArchiveExtractor;
import org.lorlerix.utils.logger.LoggerFactory;

/**
 * Scans an image saved by `docker save`: its manifest.json lists the layer tars, which are
 * extracted and scanned from the base layer up.
 */
public class DockerImageScanner implements IEntityScanner {

    private static final Logger logger = LoggerFactory.getLogger(DockerImageScanner.class);
    /**
     * Each layer unpacks beside its tar, e.g. "abc/layer.tar" into "abc/layer.tar_extract". That
     * keeps it inside the folder scan deletes.
     */
    private static final String EXTRACTED = "_extract";

    protected final ObjectMapper mapper = new ObjectMapper();
    protected final ArchiveExtractor archiveExtractor;
    private final FSAConfigurationManager config;

    public DockerImageScanner(FSAConfigurationManager config) {
        this.config = config;
        AgentConfiguration agent = config.getAgent();
        this.archiveExtractor = new ArchiveExtractor(agent.getArchiveIncludes(), agent.getArchiveExcludes(), agent.getIncludes());
    }

    @Override
    public List<DependencyInfo> scan(AbstractEntity entity, File tar) {
        File dir = null;
        try {
            dir = Files.createTempDirectory("docker-scan-").toFile();
            // A tar that fails to unpack and a folder with nothing extractLayers recognises end in
            // the same warning. Both return null, which callers read as "not this kind of tar".
            List<File> layers = archiveExtractor.unTar(dir.getPath(), tar.getPath()) ? extractLayers(dir) : null;
            if (layers == null) {
                logger.warn("'{}' is not a docker {} tar", tar, entity.getType().name().toLowerCase());
                return null;
            }
            DockerImageSystemPackagesManager manager = new DockerImageSystemPackagesManager(false);
            // Layers are numbered from 1 in the order extractLayers returns them, base first.
            int layerNum = 1;
            for (File layer : layers) {
                manager.scanDockerEntitySystemPackages(entity, layer, layerNum++);
            }
            List<DependencyInfo> dependencies = new LinkedList<>(manager.getSystemPackages(0));
            DockerUtils.calculateSystemPackagesStatistics(dependencies, entity);
            // Libraries are searched in the whole unpacked folder after the statistics already
            // count the system packages.
            dependencies.addAll(DockerUtils.resolveDockerEntityDependencies(config, dir, entity.getStatistics()));
            return dependencies;
        } catch (IOException e) {
            logger.warn("Failed to scan '{}': {}", tar, e.getMessage());
            return null;
        } finally {
            // Runs on every path, errors included. dir is null only when the temporary folder
            // could not be made, which deleteQuietly accepts.
            FileUtils.deleteQuietly(dir);
        }
    }

    /**
     * @return the extracted layers, base first, or null when the folder holds no image
     */
    protected List<File> extractLayers(File imageDir) throws IOException {
        File manifest = new File(imageDir, "manifest.json");
        if (!manifest.isFile()) {
            return null;
        }
        List<String> layers = new LinkedList<>();
        // Only the first image in manifest.json is read. Without a Layers array the list stays
        // empty, and scan goes on with no layers rather than returning null.
        mapper.readTree(manifest).path(0).path("Layers").forEach(layer -> layers.add(layer.asText()));
        return extractLayers(imageDir, layers);
    }

    protected List<File> extractLayers(File imageDir, List<String> layerPaths) {
        List<File> layers = new LinkedList<>();
        for (String layerPath : layerPaths) {
            File layerDir = new File(imageDir, layerPath + EXTRACTED);
            File layerTar = new File(imageDir, layerPath);
            // A layer path whose normalized form leaves the image folder, such as "../x.tar", is
            // skipped, so nothing is read or unpacked outside the temporary folder.
            if (!isInside(imageDir, layerDir) || !isInside(imageDir, layerTar)) {
                logger.warn("Skip scanning layer '{}', it lies outside the image folder", layerPath);
                continue;
            }
            if (archiveExtractor.unTar(layerDir.getPath(), layerTar.getPath())) {
                layers.add(layerDir);
            } else {
                logger.warn("Skip scanning layer '{}', failed to extract it", layerPath);
            }
        }
        return layers;
    }

    private static boolean isInside(File dir, File file) {
        // Path.startsWith compares whole name elements, so "/tmp/d2" does not count as inside
        // "/tmp/d".
        return file.toPath().toAbsolutePath().normalize().startsWith(dir.toPath().toAbsolutePath().normalize());
    }
}
