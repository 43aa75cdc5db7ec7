/*
 * Finds .tar and .tar.gz archives under the configured scan targets, filters them by the Docker
 * include and exclude patterns, and turns each into a TarEntity with a TarProjectBuilder. When
 * docker.scanImages is set, each archive is an image whose scanner depends on its content.
 * isOCILayOut opens the archive, decompressing it if its first bytes mark gzip, and looks for OCI
 * layout entries to choose between OCIImageScanner and DockerImageScanner. Otherwise every archive
 * is a container scanned by ContainerScanner. Read failures while probing are logged rather than
 * thrown.
 */
package org.lorlerix.agent.dependency.resolver.docker.entity.discover;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.GZIPInputStream;

import org.apache.commons.compress.archivers.tar.TarArchiveEntry;
import org.apache.commons.compress.archivers.tar.TarArchiveInputStream;
import org.slf4j.Logger;
import org.lorlerix.agent.dependency.resolver.docker.entity.AbstractEntity;
import org.lorlerix.agent.dependency.resolver.docker.entity.EntityType;
import org.lorlerix.agent.dependency.resolver.docker.entity.TarEntity;
import org.lorlerix.agent.dependency.resolver.docker.entity.project.TarProjectBuilder;
import org.lorlerix.agent.dependency.resolver.docker.entity.save.TarSaver;
import org.lorlerix.agent.dependency.resolver.docker.entity.scan.ContainerScanner;
import org.lorlerix.agent.dependency.resolver.docker.entity.scan.DockerImageScanner;
import org.lorlerix.agent.dependency.resolver.docker.entity.scan.IEntityScanner;
import org.lorlerix.agent.dependency.resolver.docker.entity.scan.OCIImageScanner;
import org.lorlerix.agent.utils.docker.DockerUtils;
import org.lorlerix.config.FSAConfigurationManager;
import org.lorlerix.utils.files.FilesUtils;
import org.lorlerix.utils.logger.LoggerFactory;

public class TarDiscoverer implements IEntityDiscoverer {

    private static final Logger logger = LoggerFactory.getLogger(TarDiscoverer.class);
    private final FSAConfigurationManager config;
    private final Map<String, Object> props;
    private final List<String> includes;
    private final List<String> excludes;
    private final List<String> dependencyDirs;
    private final String failErrorLevel;
    private final boolean isFollowSymbolicLinks;
    private final boolean globCaseSensitive;
    private final boolean isScanImages;

    public TarDiscoverer(FSAConfigurationManager config) {
        this.config = config;
        props = config.getPropertiesMap();
        includes = Arrays.asList((String[]) props.get("docker.includes"));
        excludes = Arrays.asList((String[]) props.get("docker.excludes"));
        // Unchecked cast to a list of directory paths; the later cast to Collection only widens
        // it.
        dependencyDirs = (List<String>) (props.get("cmd.d.scan.target"));
        failErrorLevel = (String) props.get("failErrorLevel");
        isFollowSymbolicLinks = (Boolean) props.get("followSymbolicLinks");
        globCaseSensitive = (Boolean) props.get("case.sensitive.glob");
        isScanImages = (Boolean) props.get("docker.scanImages");
    }

    @Override
    public List<AbstractEntity> discoverEntities() {
        // search for all tar images
        Set<File> tarFiles = findTarImageFiles();
        // filter by include/exclude patterns
        final List<File> tarImagesToScan = DiscoverUtils.filterTarFiles(tarFiles, includes, excludes);
        // build results
        return buildEntitiesFromFiles(tarImagesToScan);
    }

    private Set<File> findTarImageFiles() {
        Set<File> tarFiles = new HashSet<>();
        // These globs match plain and gzip-compressed archives at any depth below each target; the
        // user's include and exclude patterns are applied later, to the collected files.
        String[] includePatternTar = {"**/*.tar", "**/*.tar.gz"};
        Map<File, Collection<String>> folderToFilesMap = FilesUtils.fillFilesMap((Collection<String>) dependencyDirs, includePatternTar, new String[]{},
                isFollowSymbolicLinks, globCaseSensitive, failErrorLevel, false);
        for (Map.Entry<File, Collection<String>> e : folderToFilesMap.entrySet()) {
            File dir = e.getKey();
            Collection<String> files = e.getValue();
            // Each returned name is resolved against the directory it was found under, and the set
            // keeps one File per distinct path.
            files.stream().map(f -> new File(dir, f)).forEach(tarFiles::add);
        }
        return tarFiles;
    }

    private List<AbstractEntity> buildEntitiesFromFiles(List<File> tarFiles) {
        logger.debug("TarDiscoverer - buildEntitiesFromFiles - START - {} files", tarFiles.size());
        DiscoverUtils.displayDiscoveredFiles(tarFiles);
        Stream<AbstractEntity> entities;
        // The choice between image and container applies to every archive in this run.
        if (isScanImages) {
            entities = tarFiles.stream().map(this::buildTarImage);
        } else {
            entities = tarFiles.stream().map(this::buildTarContainer);
        }
        List<AbstractEntity> entries = entities.collect(Collectors.toList());
        logger.debug("TarDiscoverer - buildEntitiesFromFiles - END - {} entries", entries.size());
        return entries;
    }

    private AbstractEntity buildTarImage(File tarFile) {
        // Unlike the container path, the scanner is chosen per archive, so each image archive is
        // opened once here just to inspect its entries.
        IEntityScanner scanner = scannerFactory(tarFile, config);
        TarSaver saver = new TarSaver(tarFile);
        return new TarEntity(tarFile, EntityType.IMAGE, saver, scanner, new TarProjectBuilder());
    }

    private IEntityScanner scannerFactory(File tarFile, FSAConfigurationManager config) {
        if (isOCILayOut(tarFile)) {
            return new OCIImageScanner(config);
        } else {
            return new DockerImageScanner(config);
        }
    }

    private AbstractEntity buildTarContainer(File f) {
        IEntityScanner scanner = new ContainerScanner(config);
        TarSaver saver = new TarSaver(f);
        return new TarEntity(f, EntityType.CONTAINER, saver, scanner, new TarProjectBuilder());
    }

    /**
     * TarArchiveInputStream.read returns -1 at the end of the current entry, so this collects only
     * the entry the stream is positioned on, decoding each chunk of up to 1024 bytes as UTF-8.
     */
    private String readContentFromEntry(TarArchiveInputStream tarInput) throws IOException {

        StringBuilder content = new StringBuilder();
        byte[] buffer = new byte[1024];
        int bytesRead;
        while ((bytesRead = tarInput.read(buffer)) != -1) {
            content.append(new String(buffer, 0, bytesRead, StandardCharsets.UTF_8));
        }
        return content.toString();
    }

    private boolean isOCILayOut(File entityDir) {
        logger.debug("TarDiscoverer - isOCILayOut - START - scan {}", entityDir.getPath());
        boolean hasBlobs = false;
        boolean hasIndex = false;
        boolean hasOCILayout = false;
        boolean isDockerSchemaVersionV2 = false;
        // The BufferedInputStream supports mark and reset, which isGzip needs so it can peek at
        // the first two bytes and still hand an unconsumed stream to the tar reader.
        try (InputStream fileInputStream = new BufferedInputStream(new FileInputStream(entityDir));
             TarArchiveInputStream tarInput = new TarArchiveInputStream(
                     isGzip(fileInputStream) ? new GZIPInputStream(fileInputStream) : fileInputStream)) {
            TarArchiveEntry entry;
            // Scanning stops as soon as all three markers have been seen, so a large archive is
            // not read past the point where the answer is known.
            while ((entry = tarInput.getNextTarEntry()) != null && (!hasBlobs || !hasIndex || !hasOCILayout)) {
                if (entry.getName().startsWith("blobs")) {
                    hasBlobs = true;
                } else if (entry.getName().startsWith("index.json")) {
                    hasIndex = true;
                    try {
                        // The tar stream is positioned at this entry, so its bytes are the
                        // index.json content; a read or parse failure is logged and leaves the
                        // schema flag false.
                        String fileContent = readContentFromEntry(tarInput);
                        isDockerSchemaVersionV2 = DockerUtils.isDockerSchemaV2(fileContent);
                    } catch (Exception readException) {
                        logger.debug("TarDiscoverer - isOCILayOut - failed to read file index.json {}", readException.getMessage());
                        logger.error("TarDiscoverer - isOCILayOut - failed to read file index.json at {} {}", entityDir.getPath(), readException.getMessage());
                    }
                } else if (entry.getName().startsWith("oci-layout")) {
                    hasOCILayout = true;
                }
            }
        } catch (IOException e) {
            logger.debug("TarDiscoverer - isOCILayOut - failed to read file not found {}", e.getMessage());
            logger.error("TarDiscoverer - isOCILayOut - failed to read file tar at {} {}", entityDir.getPath(), e.getMessage());
        }

        // Example: an archive with blobs/, index.json and oci-layout whose index.json is not
        // Docker schema v2 counts as OCI. The same archive with a schema v2 index, or one missing
        // oci-layout, goes to the Docker image scanner.
        boolean isOCILayout = hasBlobs && hasIndex && hasOCILayout && !isDockerSchemaVersionV2;
        logger.debug("TarDiscoverer - isOCILayOut - blobs:{} index:{} ocilayout:{} isSchemaVersionV2: {}", hasBlobs, hasIndex, hasOCILayout, isDockerSchemaVersionV2);
        logger.debug("TarDiscoverer - isOCILayOut - END - result:{}", isOCILayout);
        return isOCILayout;
    }

    /**
     * Gzip is told by its magic bytes, not by the file name, so a plain tar named .tar.gz is read too.
     */
    private static boolean isGzip(InputStream in) throws IOException {
        // Two bytes of read-ahead are enough for the gzip signature; reset rewinds so the tar
        // reader starts at the first byte either way.
        in.mark(2);
        // read returns values from 0 to 255, so comparing with 0x8b as an int matches the byte; if
        // the first byte differs, short-circuit evaluation skips the second read.
        boolean gzip = in.read() == 0x1f && in.read() == 0x8b;
        in.reset();
        return gzip;
    }
}
