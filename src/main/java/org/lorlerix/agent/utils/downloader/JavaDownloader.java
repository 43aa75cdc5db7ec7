/*
 * Downloads Maven artifacts and their POMs from a repository in the Maven layout, building on the
 * base downloader's download call. downloadNonJarFile builds the POM URL and stores it with the
 * coordinates on the shared downloader state. It then downloads and parses the POM and, by its
 * packaging and any relocation, returns the POM itself, null, or a second download of the packaged
 * artifact. A failed download triggers probes of the group and artifact directories. Directories
 * found absent are cached as URL prefixes, so later downloads under them return null without a
 * request.
 */
package org.lorlerix.agent.utils.downloader;

import com.sun.jersey.api.client.ClientResponse;

import java.io.File;
import java.io.FileInputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.ws.rs.core.Response;

import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.maven.model.DistributionManagement;
import org.apache.maven.model.Model;
import org.apache.maven.model.Relocation;
import org.apache.maven.model.io.xpp3.MavenXpp3Reader;
import org.slf4j.Logger;
import org.lorlerix.agent.api.model.DependencyInfo;
import org.lorlerix.utils.logger.LoggerFactory;

/**
 * Java downloader utilities for downloading file from maven central.
 *
 */
public class JavaDownloader extends Downloader {

    private final Logger logger = LoggerFactory.getLogger(JavaDownloader.class);
    /**
     * URL prefixes that downloadResource found absent; any later URL starting with one is skipped.
     * Within this class the list only grows.
     */
    List<String> notExistUrls = new ArrayList<>();
    // The repository, in the Maven layout, named by the system property maven.repository.url.
    private static final String MAVEN_CENTRAL_WITH_FILE_PATH = System.getProperty("maven.repository.url", "https://repo1.maven.org/maven2/");
    private static final String POM_NOT_FOUND = "could not download pom file from {} GAV coordinates may not be in maven central";

    /**
     * Leaves coordinates and URL null, so setUrl and setDependencyInfo must be called before
     * downloadResource, as downloadNonJarFile does.
     */
    public JavaDownloader() {
        super(null, null);
    }

    public JavaDownloader(DependencyInfo dependencyInfo, String url) {
        super(dependencyInfo,url);
    }

    @Override
    public ClientResponse downloadResource() {
        // A URL under a group or artifact directory already found absent returns null with no
        // request, which callers treat as a failed download.
        for (String notExistUrl : notExistUrls) {
            if (getUrl().startsWith(notExistUrl)) {
                return null;
            }
        }

        ClientResponse downloadResponse = super.downloadResource();
        // Any null or non-2xx result triggers probes. The group directory is checked first, and
        // the artifact directory only if the group exists, so at most one prefix is cached per
        // failure; a missing version under an existing artifact caches nothing.
        if (downloadResponse == null || downloadResponse.getStatus() < 200 || downloadResponse.getStatus() >= 300) {
            String groupUrl = buildMavenGroupUrl(getDependencyInfo());

            if (!isUrlExists(groupUrl)) {
                logger.debug(groupUrl + "prefix url doesn't exist. This url will be ignore");
                notExistUrls.add(groupUrl);
            } else {
                String groupAndArtifactUrl = buildMavenGroupAndArtifactUrl(getDependencyInfo());
                if (!isUrlExists(groupAndArtifactUrl)) {
                    logger.debug(groupAndArtifactUrl + " prefix url doesn't exist. This url will be ignore");
                    notExistUrls.add(groupAndArtifactUrl);
                }
            }

        }
        return downloadResponse;
    }

    public boolean isUrlExists(String urlToCheck) {
        boolean urlExist = true;
        try {
            URL url = new URL(urlToCheck);
            HttpURLConnection httpUrlConn;
            // This is a static HttpURLConnection setting, so it turns off redirect following for
            // every HttpURLConnection opened afterwards in the JVM, not only for this probe.
            HttpURLConnection.setFollowRedirects(false);
            if (getProxy() == null) {
                httpUrlConn = (HttpURLConnection) url.openConnection();
            } else {
                httpUrlConn = (HttpURLConnection) url.openConnection(getProxy());
            }
            httpUrlConn.setRequestMethod("GET");
            httpUrlConn.connect();
            int responseCode = httpUrlConn.getResponseCode();
            // Codes 200 through 400 inclusive count as existing; since redirects are not followed,
            // a 3xx answer also counts, while 404 or any 5xx does not.
            if (responseCode < 200 || responseCode > 400) {
                urlExist = false;
            }
        } catch (Exception e) {
            //we can't open the url we can just ignore it.
            urlExist = false;
        }
        return urlExist;
    }

    private static String buildMavenGroupUrl(DependencyInfo dependencyInfo) {
        // Dots become path separators under the repository, joined by one "/", for example group
        // "org.apache.commons" gives "https://repo1.maven.org/maven2/org/apache/commons".
        String group = dependencyInfo.getGroupId().replaceAll("\\.", "/");
        return StringUtils.appendIfMissing(MAVEN_CENTRAL_WITH_FILE_PATH, "/") + group;
    }

    private static String buildMavenGroupAndArtifactUrl(DependencyInfo dependencyInfo) {
        return buildMavenGroupUrl(dependencyInfo) + "/" + dependencyInfo.getArtifactId();
    }

    /**
     * Builds the standard repository layout: group org.example, artifact foo, version 1.0 and
     * extension pom give <repository>/org/example/foo/1.0/foo-1.0.pom.
     */
    public static String buildMavenUrl(DependencyInfo dependencyInfo, String extension) {
        return buildMavenGroupAndArtifactUrl(dependencyInfo) + "/" + dependencyInfo.getVersion() + "/"
                + dependencyInfo.getArtifactId() + "-" + dependencyInfo.getVersion() + "." + extension;
    }

    /**
     * Returns the file to treat as the dependency when it is not a plain jar. Returns null when
     * the POM can't be fetched or parsed, when packaging is jar, or when the packaged file fails
     * to download.
     */
    public File downloadNonJarFile(DependencyInfo dependencyInfo) {
        String pomUrl;
        File downloadedNonJarFile;
        ClientResponse pomDownloadReponse;

        String pomExtension = "pom";
        pomUrl = buildMavenUrl(dependencyInfo, pomExtension);
        // downloadResource reads the URL and coordinates from inherited state, so both must be set
        // before the call; this overwrites whatever an earlier download left there.
        setUrl(pomUrl);
        setDependencyInfo(dependencyInfo);
        pomDownloadReponse = downloadResource();
        if (!isValidResponse(pomDownloadReponse)) {
            logger.warn(POM_NOT_FOUND, pomUrl);
            return null;
        }
        // isValidResponse has already required a stored resource path, so this file is the POM
        // just downloaded.
        File downloadedPomFile = new File(getResourcePath());
        Model pomModel = getPomModel(downloadedPomFile);
        if (pomModel == null) {
            logger.warn(POM_NOT_FOUND, pomUrl);
            return null;
        }
        String dependencyPackagingType = pomModel.getPackaging();
        // The packaging comparison here is case-sensitive, while the later download lower-cases
        // the type only for logging.
        if (dependencyPackagingType.equals("pom")) {
            // Case: there is no other packaging type to download, we will use the pom.xml as the dependency
            downloadedNonJarFile = downloadedPomFile;
        } else {
            String relocationLocation = getRelocationLocation(pomModel);

            if (StringUtils.isNotBlank(relocationLocation)) {
                // Case: this gav was relocated, only the pom.xml is used as the dependency
                String errorMsg = "{} at {} was relocated to {}, therefore we will only consider the plain pom.xml file as a dependency. Please update your dependency with the correct coordinates.";
                logger.warn(errorMsg, getGroupArtifactVersionString(dependencyInfo), pomUrl, relocationLocation);
                downloadedNonJarFile = downloadedPomFile;
            } else if (dependencyPackagingType.equals("jar")) {
                // Case: the pom.xml states the packaging type is jar, the pom.xml is not added as a dependency
                downloadedNonJarFile = null;
            } else {
                // Any other packaging, such as war, is fetched with the packaging name as the file
                // extension.
                downloadedNonJarFile = downloadNonJarFile(dependencyInfo, dependencyPackagingType);
            }
        }
        return downloadedNonJarFile;
    }

    /**
     * Returns group:artifact:version of the relocation target. Returns null when the POM has no
     * distribution management, no relocation, or all three relocation coordinates null.
     */
    private String getRelocationLocation(Model pomModel) {
        DistributionManagement distributionManagement = pomModel.getDistributionManagement();
        if (distributionManagement == null) {
            return null;
        }
        Relocation r = distributionManagement.getRelocation();
        if (r == null || ObjectUtils.allNull(r.getGroupId(), r.getArtifactId(), r.getVersion())) {
            return null;
        }
        // Blank or missing relocation parts fall back to the POM's own coordinates; POM
        // org.example:foo:1.0 relocated with only groupId org.other gives org.other:foo:1.0.
        String groupId = StringUtils.isNotBlank(r.getGroupId()) ? r.getGroupId() : pomModel.getGroupId();
        String artifactId = StringUtils.isNotBlank(r.getArtifactId()) ? r.getArtifactId() : pomModel.getArtifactId();
        String versionId = StringUtils.isNotBlank(r.getVersion()) ? r.getVersion() : pomModel.getVersion();

        return getGroupArtifactVersionString(groupId, artifactId, versionId);
    }

    private Model getPomModel(File pomFile) {
        Model model;
        try {
            // Any read or parse error yields null, which downloadNonJarFile reports as a missing
            // POM.
            model = new MavenXpp3Reader().read(new FileInputStream(pomFile));
        } catch (Exception e) {
            logger.debug("failed to parse pom.xml file {}", pomFile.getPath());
            model = null;
        }
        return model;
    }

    private String getGroupArtifactVersionString(DependencyInfo di) {
        return getGroupArtifactVersionString(di.getGroupId(), di.getArtifactId(), di.getVersion());
    }

    private String getGroupArtifactVersionString(String groupId, String artifactId, String version) {
        return String.format("%s:%s:%s", groupId, artifactId, version);
    }

    private File downloadNonJarFile(DependencyInfo dependencyInfo, String dependencyPackagingType){
        File downloadNonJarFile;
        String packagingType = dependencyPackagingType.toLowerCase(); // could be war/ear etc
        String GAV = getGroupArtifactVersionString(dependencyInfo);
        logger.debug("trying to download {} file for {}", packagingType, GAV);

        // The packaging string as given, not the lower-cased one, forms the extension.
        String mavenUrl = JavaDownloader.buildMavenUrl(dependencyInfo, dependencyPackagingType);
        setUrl(mavenUrl);
        setDependencyInfo(dependencyInfo);
        ClientResponse downloadResponse = downloadResource();
        if (isValidResponse(downloadResponse)) {
            logger.debug("successfully downloaded {} file of {}", packagingType, GAV);
            downloadNonJarFile = new File(getResourcePath());
        } else {
            logger.debug("failed to download {} file of {}", packagingType, GAV);
            downloadNonJarFile = null;
        }

        return downloadNonJarFile;
    }

    /**
     * Valid only with a non-null response, a stored resource path and a status in the 2xx family;
     * a code with no Response.Status constant gives null and counts as invalid.
     */
    private boolean isValidResponse(ClientResponse clientResponse) {
        if (clientResponse == null || !hasResourcePath()) {
            return false;
        }
        Response.Status responseStatus = Response.Status.fromStatusCode(clientResponse.getStatus());
        return responseStatus != null && responseStatus.getFamily().equals(Response.Status.Family.SUCCESSFUL);
    }
}
