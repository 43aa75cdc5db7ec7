/*
 * Scans Docker images stored in an Artifactory repository and turns each image into one
 * AgentProjectInfo. It finds every manifest.json under the repository root, derives an image path
 * from each, filters the paths by the configured include and exclude patterns, downloads each
 * image folder as a tar, and untars it into a temp folder. It then gunzips and untars each layer
 * named in the manifest to collect system packages and resolved dependencies. For a virtual
 * repository, each image is fetched from the first included local repository whose manifest
 * SHA-256 matches the virtual one; images found in no local repository are skipped.
 * getDockerImagesToScan must run before getImageLocalRepositoryPath, because it fills
 * manifestFiles, and per-image statistics gathered in dockerEntityStatistics are attached to the
 * repository statistics when the scan ends.
 */
package org.lorlerix.fs.scanOrigins.artifactory;

import com.amazonaws.util.IOUtils;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.PathMatcher;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringUtils;
import org.jfrog.artifactory.client.Artifactory;
import org.jfrog.artifactory.client.RepositoryHandle;
import org.jfrog.artifactory.client.model.Item;
import org.jfrog.artifactory.client.model.LightweightRepository;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.lorlerix.agent.api.model.AgentProjectInfo;
import org.lorlerix.agent.api.model.Coordinates;
import org.lorlerix.agent.api.model.DependencyInfo;
import org.lorlerix.agent.dependency.resolver.docker.entity.ImageEntity;
import org.lorlerix.agent.utils.docker.DockerImageSystemPackagesManager;
import org.lorlerix.agent.utils.docker.DockerUtils;
import org.lorlerix.config.FSAConfigurationManager;
import org.lorlerix.config.scan.config.AgentConfiguration;
import org.lorlerix.statistics.CompletionStatus;
import org.lorlerix.statistics.Statistics;
import org.lorlerix.statistics.StatisticsTypes.Docker.DockerEntityStatistics;
import org.lorlerix.statistics.StatisticsTypes.Docker.DockerResolverStatistics;
import org.lorlerix.utils.OsUtils;
import org.lorlerix.utils.Prints.PrintUtils;
import org.lorlerix.utils.WssStringUtils;
import org.lorlerix.utils.archive.ArchiveExtractor;
import org.lorlerix.utils.files.FilesUtils;
import org.lorlerix.utils.files.TempFolders;
import org.lorlerix.utils.files.patterns.PathMatcherUtils;
import org.lorlerix.utils.logger.LoggerFactory;
import org.lorlerix.utils.resolverUtils.artifactory.ArtifactoryUtils;

public class ArtifactoryDockerRepositoryScanner {
    //--- Private Members
    private static final Logger logger = LoggerFactory.getLogger(ArtifactoryDockerRepositoryScanner.class);
    /**
     * Client used for repository lookups, manifest file info and the archive download stream.
     */
    private Artifactory artifactoryClient;
    /**
     * Root temp folder created once per scanner; every repository and image download lands beneath
     * it.
     */
    private String artifactoryTempFolderDir;
    private FSAConfigurationManager config;
    private ArchiveExtractor archiveExtractor;
    private boolean enableDockerLayersView;
    private Collection<Statistics> dockerEntityStatistics;

    /**
     * Include and exclude patterns applied to full image paths (repository key, image name, tag),
     * not to file paths inside images.
     */
    private List<String> artifactoryIncludesRegex;
    private List<String> artifactoryExcludesRegex;
    /**
     * Maps an image path such as docker-local/alpine/3.12 to its manifest path inside the
     * repository; entries are only ever added, so the map keeps entries from every repository this
     * instance scans.
     */
    private Map<String, String> manifestFiles;

    /**
     * Compared against the repository class string to decide whether images must be resolved to an
     * included local repository.
     */
    private static String VIRTUAL = "virtual";

    //--- Constructors  
    public ArtifactoryDockerRepositoryScanner(FSAConfigurationManager config, Artifactory artifactoryClient) {
        this.config = config;
        this.artifactoryClient = artifactoryClient;
        // The temp folder is created in the constructor, so scanning several repositories with one
        // instance reuses the same root folder.
        this.artifactoryTempFolderDir = FilesUtils.createTmpFolder(false, TempFolders.UNIQUE_ARTIFACTORY_DOCKER_TEMP_FOLDER);
        this.manifestFiles = new HashMap<>();

        AgentConfiguration agent = config.getAgent();

        this.artifactoryIncludesRegex = agent.getArtifactoryIncludes();
        this.artifactoryExcludesRegex = agent.getArtifactoryExcludes();

        this.enableDockerLayersView = config.getPropertyAsBoolean("docker.layers");
        // The extractor is configured with the archive include/exclude patterns and the general
        // includes from the agent configuration.
        this.archiveExtractor = new ArchiveExtractor(agent.getArchiveIncludes(), agent.getArchiveExcludes(), agent.getIncludes());
    }

    //--- Public Methods
    public Collection<AgentProjectInfo> scanArtifactoryDockerRepository(LightweightRepository repo) {
        // Repository-level statistics; the per-image entries collected during the loop are
        // attached as sub-statistics after it.
        DockerResolverStatistics statistics = new DockerResolverStatistics("Scan Docker Repository '" + repo.getKey() + "'", false, true);
        statistics.startStatisticLog();
        // Reset on each call so the sub-statistics hold only the images of this repository.
        dockerEntityStatistics = new LinkedList<>();
        logger.info("Scan artifactory docker repository '{}'", repo.getKey());
        Collection<AgentProjectInfo> agentProjectInfos = new LinkedList<>();

        try {
            RepositoryHandle artifactoryRepository = artifactoryClient.repository(repo.getKey());
            // Only a virtual repository needs the list of included local repositories; for others
            // the image path is downloaded as found.
            boolean isVirtualRepository = artifactoryRepository.get().getRclass().toString().equals(VIRTUAL);
            Collection<RepositoryHandle> includedLocalRepositories = null;

            if(isVirtualRepository){
                includedLocalRepositories = ArtifactoryUtils.getVirtualRepositoryIncludedLocalRepositories(artifactoryClient, repo);
            }

            // Listing starts at the repository root, so manifests at any depth are found by the
            // recursive search below.
            Item item = artifactoryRepository.folder("/").info();
            List<String> imagesArtifactoryPaths = getDockerImagesToScan(repo,  item);

            // Image download folders are built from image paths that begin with the repository
            // key, so they all sit under this folder and clearing it removes every image's files.
            String repoDownloadFolderDirectory = artifactoryTempFolderDir + OsUtils.SYS_FILE_SEPARATOR + repo.getKey();
            File repoDownloadsDirectory = new File(repoDownloadFolderDirectory);

            for (String imageArtifactoryPath : imagesArtifactoryPaths) {
                // For example, image path docker-local/alpine/3.12 downloads to
                // <temp>/docker-local/alpine/3.12.tar and is extracted into
                // <temp>/docker-local/alpine/3.12.
                String imgDownloadFolderPath = artifactoryTempFolderDir + OsUtils.SYS_FILE_SEPARATOR + imageArtifactoryPath;
                String imgTarFilePath = imgDownloadFolderPath + ".tar";
                String downloadImageArtifactoryPath = imageArtifactoryPath;

                if (isVirtualRepository){
                    // The download uses the local repository path, while the temp folder and the
                    // reported name keep the virtual repository path.
                    downloadImageArtifactoryPath = getImageLocalRepositoryPath(artifactoryRepository, includedLocalRepositories, imageArtifactoryPath);
                    if (downloadImageArtifactoryPath == null){
                        logger.debug("Failed to find docker image '{}' local repository, Seems that this image exist in Remote repository which is not supported", imageArtifactoryPath);
                        continue;
                    }
                }

                // download the tar from artifactory
                boolean successfullyDownloaded = downloadArtifactoryDockerImageIntoTar(downloadImageArtifactoryPath, imgTarFilePath);
                if (!successfullyDownloaded) {
                    logger.warn("Failed to download artifactory docker image '{}'", imageArtifactoryPath);
                    continue;
                }

                // extract the artifactory image archive file
                boolean successfullyExtracted = archiveExtractor.unTar(imgDownloadFolderPath, imgTarFilePath);
                if (!successfullyExtracted) {
                    logger.warn("Failed to extract artifactory docker image '{}' archive file", imageArtifactoryPath);
                    continue;
                }

                // scan the image
                AgentProjectInfo projectInfo = scanArtifactoryDockerImage(imgDownloadFolderPath, imageArtifactoryPath);
                // A null result means the image scan threw; an illegal path instead yields an
                // empty project that is still added.
                if (projectInfo != null) {
                    agentProjectInfos.add(projectInfo);
                } else {
                    logger.warn("Failed to scan repository '{}' docker image '{}'", repo.getKey(), imageArtifactoryPath);
                }

                // remove temp folder
                FileUtils.cleanDirectory(repoDownloadsDirectory);
            }
        } catch (Exception e) {
            // Any exception stops the remaining images, but the projects gathered so far are still
            // returned and the statistics still end as completed.
            logger.warn("Error while scanning artifactory docker repository '{}', Error: {}", repo.getKey(), e.getMessage());
            logger.debug("Error: ", e);
        }

        statistics.setSubStatistics(dockerEntityStatistics);
        statistics.setElapsedTime(PrintUtils.calculateStatisticsTime(statistics));
        statistics.endStatisticLog(CompletionStatus.COMPLETED);

        return agentProjectInfos;
    }

    //--- Private Methods
    private String getImageLocalRepositoryPath(RepositoryHandle artifactoryRepository, Collection<RepositoryHandle> includedLocalRepositories, String imageArtifactoryPath) {
        // Relies on getDockerImagesToScan having stored this image's manifest path earlier in the
        // same scan.
        String imageManifestFilePath = manifestFiles.get(imageArtifactoryPath);

        // Repositories are tried in the order of the collection, and the first with a matching
        // manifest checksum wins.
        for (RepositoryHandle includedLocalRepository: includedLocalRepositories) {
            try{
                // compare the image manifest in each included local repository with the one in the virtual repository, the first matching local repository holds the image
                org.jfrog.artifactory.client.model.File localRepoManifestFile = (org.jfrog.artifactory.client.model.File)includedLocalRepository.file(imageManifestFilePath).info();
                org.jfrog.artifactory.client.model.File virtualRepoManifestFile = (org.jfrog.artifactory.client.model.File)artifactoryRepository.file(imageManifestFilePath).info();

                // A repository without this manifest is skipped rather than treated as a mismatch.
                if (localRepoManifestFile == null) {
                    continue; // did not find manifest.json in given local repository
                }

                String localManifest_sha256 = localRepoManifestFile.getChecksums() != null ? localRepoManifestFile.getChecksums().getSha256() : null;
                String virtualManifest_sha256 = virtualRepoManifestFile.getChecksums() != null ? virtualRepoManifestFile.getChecksums().getSha256() : null;

                // A missing local checksum never matches, and a null virtual checksum cannot equal
                // a non-null local one.
                if (localManifest_sha256 != null && localManifest_sha256.equals(virtualManifest_sha256)){
                    logger.debug("Artifactory docker image '{}' with digest '{}' - local repository: '{}'", imageArtifactoryPath, virtualManifest_sha256, includedLocalRepository.get().getKey());
                    // String.replace swaps every occurrence of the virtual key, for example
                    // docker-virtual/alpine/3.12 becomes docker-local/alpine/3.12.
                    return imageArtifactoryPath.replace(artifactoryRepository.get().getKey(), includedLocalRepository.get().getKey());
                }
            } catch (Exception e){
                // A failure in one local repository, such as a missing file or a failed request,
                // moves on to the next one.
                continue;
            }
        }

        // Null tells the caller that no included local repository holds the image, so it is
        // skipped.
        return null;
    }

    private List<String> getDockerImagesToScan(LightweightRepository repo, Item item) {
        List<String> artifactoryDockerImagesPaths = new LinkedList<>();

        List<org.jfrog.artifactory.client.model.File> artifactoryFiles = new LinkedList<>();
        // Only manifest.json files are collected, one per image tag folder, and the excludes list
        // passed below is empty.
        String manifestGlobalPathPattern = PathMatcherUtils.convertAntToPattern("**/manifest.json", true);
        List<PathMatcher> filesIncludes = Collections.singletonList(PathMatcherUtils.getPathMatcher(manifestGlobalPathPattern));
        ArtifactoryUtils.getArtifactoryFilesFromRepo(artifactoryClient, item, artifactoryFiles, "/", repo.getKey(), filesIncludes, new ArrayList<>());
        for (org.jfrog.artifactory.client.model.File artifactoryManifestFile : artifactoryFiles) {
            // Joins the repository key and the manifest's folder, for example repository
            // docker-local with path /alpine/3.12/manifest.json gives docker-local/alpine/3.12.
            String dockerImageFullPath = artifactoryManifestFile.getRepo() + artifactoryManifestFile.getPath().replace("/manifest.json", "");
            manifestFiles.put(dockerImageFullPath, artifactoryManifestFile.getPath());
            artifactoryDockerImagesPaths.add(dockerImageFullPath);
        }

        // keep only the image paths that match the includes and excludes lists
        return WssStringUtils.getMatchingList(artifactoryDockerImagesPaths, artifactoryIncludesRegex, artifactoryExcludesRegex);
    }

    private AgentProjectInfo scanArtifactoryDockerImage(String repoDownloadFolderDir, String imagePath) {
        try {
            AgentProjectInfo agentProjectInfo = new AgentProjectInfo();
            DockerImageSystemPackagesManager manager = new DockerImageSystemPackagesManager(false);

            // An image path needs a repository key, name and tag, so docker-local/alpine/3.12
            // passes with two slashes, while a manifest directly under the root fails.
            if (StringUtils.countMatches(imagePath, "/") < 2) {
                logger.warn("Artifactory docker image manifest file path isn't legal '{}' since the path doesnt have repository key, image name or tag, skipping this manifest file", imagePath);
                return agentProjectInfo;
            }

            // The manifest sits at the top of the untarred image folder, next to the layer files
            // it names.
            String manifestFilePath = repoDownloadFolderDir + OsUtils.SYS_FILE_SEPARATOR + "manifest.json";

            byte[] encoded = Files.readAllBytes(Paths.get(manifestFilePath));
            String manifestJsonStr = new String(encoded, StandardCharsets.UTF_8);

            // The image entity gets its name and tag from the path and its id from the manifest
            // config digest.
            ImageEntity imageEntity = getDockerImageEntity(imagePath, manifestJsonStr);

            DockerEntityStatistics imageStatistics = imageEntity.getStatistics();
            imageStatistics.startStatisticLog();

            List<String> layersFilesNames = getLayersFilesArray(manifestFilePath, manifestJsonStr);
            int layerNum = 1;
            // layerNum advances only when a layer was extracted, so a skipped layer does not use
            // up a number.
            for (String layerPath : layersFilesNames) {
                String imageExtractionDir = extractDockerImageArchiveFile(repoDownloadFolderDir, layerNum, layerPath);
                if (imageExtractionDir == null){
                    continue;
                }
                manager.scanDockerEntitySystemPackages(imageEntity, new File(imageExtractionDir), layerNum++);
            }
            // Packages are read from the manager only after all layers have been scanned into it.
            Collection<DependencyInfo> systemPackages = manager.getSystemPackages(0);
            agentProjectInfo.getDependencies().addAll(systemPackages);
            logger.info("Found {} system packages in image '{}'", agentProjectInfo.getDependencies().size(), imagePath);

            setDockerEntityStatisticsInfo(imageEntity, imagePath);
            DockerUtils.calculateSystemPackagesStatistics(systemPackages, imageEntity);

            Coordinates coordinates = new Coordinates(null, imageEntity.getImageName(), imageEntity.getTag());
            agentProjectInfo.setCoordinates(coordinates);

            // The stopwatch is reset so the dependency resolution step is timed on its own.
            imageStatistics.getStopWatch().reset();
            // Dependency resolution runs over the whole downloaded image folder, and its results
            // are appended after the system packages.
            List<DependencyInfo> scanDeps = DockerUtils.resolveDockerEntityDependencies(config, new File(repoDownloadFolderDir), imageStatistics);
            agentProjectInfo.getDependencies().addAll(scanDeps);

            return agentProjectInfo;
        } catch (Exception e) {
            logger.warn("Error while scanning artifactory docker image '{}', Error: {}", imagePath, e.getMessage());
            logger.debug("Error: ", e);
        }
        // Reached only when an exception was caught; the caller logs and skips this image.
        return null;
    }

    private void setDockerEntityStatisticsInfo(ImageEntity entity, String imgPath) {
        DockerEntityStatistics imageStatistics = entity.getStatistics();
        // Coordinates have the form name:tag:id, for example alpine:3.12 followed by the config
        // digest without its prefix.
        String imageCoordinates = entity.getImageName() + ":" + entity.getTag() + ":" + entity.getId();
        imageStatistics.setStepName(imgPath);
        imageStatistics.setCoordinates(imageCoordinates);
        imageStatistics.setSubStatistics(entity.getSubStatistics());
        imageStatistics.endStatisticLog(CompletionStatus.COMPLETED);
        // Adds to the list shared with scanArtifactoryDockerRepository, which attaches it to the
        // repository statistics.
        dockerEntityStatistics.add(imageStatistics);
    }

    /**
     * Each layer is gzip-compressed tar data: it is gunzipped into a _extract1 file, which is
     * untarred into a _extract2 directory that is returned.
     */
    private String extractDockerImageArchiveFile(String imageExtractionPath, int layerNum, String layerPath) {
        String layerFullPath = imageExtractionPath + OsUtils.SYS_FILE_SEPARATOR + layerPath;
        String dest1 = layerFullPath + "_extract1";
        String dest2 = layerFullPath + "_extract2";
        boolean successfullyExtracted = archiveExtractor.gunzipIt(layerFullPath, dest1);
        if (!successfullyExtracted) {
            logger.warn("Skip scanning layer #{}. Failed to Extract '{}'", layerNum, layerFullPath);
            // Null makes the caller skip the layer without stopping the image scan.
            return null;
        }
        successfullyExtracted = archiveExtractor.unTar(dest2 , dest1);
        if (!successfullyExtracted) {
            logger.warn("Skip scanning layer #{}. Failed to Extract '{}'", layerNum, layerFullPath);
            return null;
        }

        return dest2;
    }

    private ImageEntity getDockerImageEntity(String imagePath, String manifestJsonStr ) {
        String imageSha256 = getImageManifestSha256(manifestJsonStr);

        int lastSlashIndex1 = imagePath.lastIndexOf("/");
        // The search starts just before the last slash, to find the slash that precedes the image
        // name.
        int lastSlashIndex2 = imagePath.lastIndexOf("/", lastSlashIndex1 - 1);
        // For docker-local/alpine/3.12 the name is alpine and the tag is 3.12; nested names keep
        // only their final segment.
        String imageName = imagePath.substring(lastSlashIndex2 + 1, lastSlashIndex1);
        String imageTag = imagePath.substring(lastSlashIndex1 + 1);

        return new ImageEntity(imageName, imageTag, imageSha256);
    }

    /**
     * The second parameter is the full path of the tar file to create, not a folder.
     */
    private boolean downloadArtifactoryDockerImageIntoTar(String imageArtifactoryPath, String downloadFolderDir) {
        try {
            // create a target tar file
            File f = new File(downloadFolderDir);
            // Creates missing parent folders; if the tar file already exists, createNewFile
            // returns false and the download counts as failed.
            if (!(f.getParentFile().isDirectory() || f.getParentFile().mkdirs()) || !f.createNewFile()) {
                logger.warn("Failed to create artifactory '{}' file.", f.getAbsolutePath());
                return false;
            }

            // Requests the image folder as a tar archive through the Artifactory archive download
            // endpoint and streams it straight into the file.
            try (InputStream in = artifactoryClient.getInputStream("/api/archive/download/" + imageArtifactoryPath + "?archiveType=tar");
                 OutputStream outputStream = new FileOutputStream(f)) {

                IOUtils.copy(in, outputStream);

            } catch (Exception e) {
                logger.error("Failed to download artifactory docker repository '{}', Error: '{}'", imageArtifactoryPath, e.getMessage());
                logger.debug("Error: ", e);
                return false;
            }
        } catch (Exception e) {
            logger.error("Failed to download artifactory docker repository '{}', Error: '{}'", imageArtifactoryPath, e.getMessage());
            logger.debug("Error: ", e);
            return false;
        }
        return true;
    }

    /**
     * A manifest without a config object or digest makes org.json throw, which ends the image scan
     * in the caller's catch.
     */
    private String getImageManifestSha256(String manifestJsonStr) {
        JSONObject manifestJsonObj = new JSONObject(manifestJsonStr);
        JSONObject config =(JSONObject) manifestJsonObj.get("config"); // manifest.json
        String sha256 = (String) config.get("digest"); // would look like: sha256:etc...
        if (StringUtils.isNotBlank(sha256)){
            // Strips the algorithm prefix, so sha256:abc becomes abc; a blank digest is returned
            // unchanged.
            sha256 = sha256.replace("sha256:","");
        }
        return sha256;
    }

    private List<String> getLayersFilesArray(String manifestFilePath, String manifestJsonStr) {
        List<String> layers = new LinkedList<>();
        try {
            JSONObject manifestJsonObj = new JSONObject(manifestJsonStr);
            ObjectMapper mapper = new ObjectMapper();
            String jsonStrArray = manifestJsonObj.getJSONArray("layers").toString();
            LayerInfo[] layersInfos = mapper.readValue(jsonStrArray, LayerInfo[].class);
            for(LayerInfo layerInfo : layersInfos) {
                // A digest such as sha256:abc becomes sha256__abc, the name used to look up the
                // layer file in the extracted image folder.
                layers.add(layerInfo.getDigest().replace(":", "__"));
            }
        } catch (IOException e) {
            String errorInformation = "Error reading manifest file in image " + manifestFilePath;
            logger.warn(errorInformation + " {}", e.getMessage());
            logger.debug(errorInformation + " {}", e);
        }

        return layers;
    }

    //--- Inner Classes
    public static class LayerInfo {
        String size;
        String digest;
        String mediaType;

        public String getDigest() {
            return digest;
        }

        public void setDigest(String digest) {
            this.digest = digest;
        }

        public String getSize() {
            return size;
        }

        public void setSize(String size) {
            this.size = size;
        }

        public String getMediaType() {
            return mediaType;
        }

        public void setMediaType(String mediaType) {
            this.mediaType = mediaType;
        }
    }
}
