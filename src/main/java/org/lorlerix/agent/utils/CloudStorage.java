/*
 * Compresses the agent's JSON log file with gzip and posts it as a multipart form, authorized by a
 * JWT, to a storage endpoint derived from the service URL. The static uploadJsonLogs checks local
 * settings and the organization flag, reads the URL and credentials from configuration, then
 * builds an instance. The constructor derives the upload URL and creates the service client.
 * uploadLogs fetches a token, compresses the file, builds the form and sends it, in that order.
 */
package org.lorlerix.agent.utils;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Path;
import java.util.Map;
import java.util.zip.GZIPOutputStream;

import org.apache.commons.lang3.StringUtils;
import org.springframework.core.io.FileSystemResource;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;
import org.springframework.web.client.RestTemplate;
import org.lorlerix.agent.api.dispatch.AppFlags;
import org.lorlerix.agent.api.dispatch.JwtAccessTokenRequest;
import org.lorlerix.agent.api.dispatch.JwtAccessTokenResult;
import org.lorlerix.agent.client.WssServiceClient;
import org.lorlerix.agent.client.WssServiceClientImpl;
import org.lorlerix.agent.client.WssServiceException;
import org.lorlerix.config.FSAConfigurationManager;
import org.lorlerix.config.scan.config.RequestConfiguration;
import org.lorlerix.utils.LogContext;
import org.lorlerix.utils.logger.LoggerConfigurationManager;

public class CloudStorage {

    /**
     * Rewrite parts for the upload URL: the https scheme gains the api- host prefix and a trailing
     * agent segment becomes the storage upload path.
     */
    private static final String HTTPS_REGEX = "^https://";
    private static final String AGENT_REGEX = "/agent$";
    private static final String HTTPS_API_PREFIX = "https://api-";
    private static final String STORAGE_SCA_LOGS_SUFFIX = "/api/v3.0/storage/logs/upload";
    private static final String SCA = "sca";
    private static final String UA = "ua";
    private static final String FILE = "file";
    private static final String CTX = "ctx";
    private static final String LOG_TYPE = "logType";
    private static final String SCAN_ORIGIN = "scanOrigin";

    private final String uploadLogsUrl;
    private final String orgToken;
    private final String userKey;
    private final WssServiceClient wssServiceClient;
    private final RestTemplate restTemplate;

    /* --- Constructors --- */

    public CloudStorage(String wssUrl, String orgToken, String userKey) {
        this.orgToken = orgToken;
        this.userKey = userKey;
        // The rewrite calls replaceAll on wssUrl, so it must be non-null; uploadJsonLogs gets it
        // from ConfigUtils.getWssUrl, which never returns null.
        uploadLogsUrl = getUploadLogsUrl(wssUrl);
        wssServiceClient = getWssServiceClient(wssUrl);
        restTemplate = new RestTemplate();
    }

    private static WssServiceClientImpl getWssServiceClient(String wssUrl) {
        // A null URL selects the client's no-argument constructor; otherwise the client is built
        // for the given URL.
        return (wssUrl == null) ? new WssServiceClientImpl() : new WssServiceClientImpl(wssUrl);
    }

    /* --- Private methods --- */

    private String getJwtToken() throws WssServiceException {
        JwtAccessTokenRequest request = getJwtAccessTokenRequest();
        // A WssServiceException from the token request propagates through uploadLogs to its
        // caller.
        JwtAccessTokenResult result = wssServiceClient.jwtAccessToken(request);
        return result.getJwtAccessToken();
    }

    private JwtAccessTokenRequest getJwtAccessTokenRequest() {
        JwtAccessTokenRequest request = new JwtAccessTokenRequest(orgToken, userKey);
        request.setAgent("generic");
        request.setAgentVersion("2.0");
        return request;
    }

    /* --- Public methods --- */

    public void uploadLogs(String logPath) throws WssServiceException, IOException {
        String jwtToken = getJwtToken();
        // A blank or null token ends the call without compressing or sending anything and without
        // raising an error.
        if (StringUtils.isNotBlank(jwtToken)) {
            FileSystemResource resource = gzipFile(logPath);
            MultiValueMap<String, Object> params = getUploadLogsParams(resource);
            HttpHeaders headers = new HttpHeaders();
            headers.setContentType(MediaType.MULTIPART_FORM_DATA);
            headers.add(HttpHeaders.AUTHORIZATION, "Bearer " + jwtToken);
            HttpEntity<MultiValueMap<String, Object>> httpEntity = new HttpEntity<>(params, headers);
            // The response body is read as a String and discarded.
            restTemplate.exchange(uploadLogsUrl, HttpMethod.POST, httpEntity, String.class);
        }
    }

    private static String getUploadLogsUrl(String wssUrl) {
        // Example: a URL with host H ending in /agent becomes one with host api-H and the storage
        // upload path in place of /agent; a part that matches neither pattern is left as is.
        return wssUrl
                .replaceAll(HTTPS_REGEX, HTTPS_API_PREFIX)
                .replaceAll(AGENT_REGEX, STORAGE_SCA_LOGS_SUFFIX);
    }

    private MultiValueMap<String, Object> getUploadLogsParams(FileSystemResource resource) {
        MultiValueMap<String, Object> formData = new LinkedMultiValueMap<>();
        formData.add(FILE, resource);
        formData.add(CTX, LogContext.getScanCtx());
        formData.add(LOG_TYPE, SCA);
        formData.add(SCAN_ORIGIN, UA);
        return formData;
    }

    private FileSystemResource gzipFile(String logPath) throws IOException {
        String gzipPath = logPath + ".gz";
        // The gzip copy goes beside the log at its path plus .gz; resources close in reverse
        // order, so the gzip trailer is written and the file closed before the resource is built
        // on it.
        try (FileInputStream fis = new FileInputStream(logPath);
             FileOutputStream fos = new FileOutputStream(gzipPath);
             GZIPOutputStream gzipOS = new GZIPOutputStream(fos)) {
            byte[] buffer = new byte[1024];
            int len;
            while((len = fis.read(buffer)) != -1) {
                gzipOS.write(buffer, 0, len);
            }
        }
        return new FileSystemResource(gzipPath);
    }

    private static String getWsLogJsonPath() throws IOException {
        Path jsonLogPath = LoggerConfigurationManager.getJsonLogPath("lorlerix-log.json");
        return jsonLogPath.toFile().getCanonicalPath();
    }

    /**
     * The checks short-circuit in order, so the feature flag lookup, which may make a network
     * request, runs only when offline, EUA offline and disableLogUpload are all false.
     */
    private static boolean shouldUploadLogs(Map<AppFlags, Object> orgFlags, FSAConfigurationManager fsaConfiguration) {
        boolean offline = fsaConfiguration.getPropertyAsBoolean("offline");
        boolean disableLogUpload = fsaConfiguration.getPropertyAsBoolean("disableLogUpload");
        // Boolean.parseBoolean yields true only for the text true in any case; null or any other
        // value counts as false.
        boolean euaOffline = Boolean.parseBoolean(fsaConfiguration.getSender().getEuaOffline());
        return !offline &&
                !euaOffline &&
                !disableLogUpload &&
                FeatureFlags.isUploadScaClientLogs(orgFlags, fsaConfiguration);
    }

    public static void uploadJsonLogs(Map<AppFlags, Object> orgFlags, FSAConfigurationManager fsaConfiguration) {
        // Any exception from the checks, configuration reads, token request, compression or HTTP
        // call is swallowed, so a failed upload never reaches the caller.
        try {
            if (shouldUploadLogs(orgFlags, fsaConfiguration)) {
                String wssUrl = ConfigUtils.getWssUrl(fsaConfiguration);
                RequestConfiguration requestConfig = fsaConfiguration.getRequest();
                String orgToken = requestConfig.getApiToken();
                String userKey = requestConfig.getUserKey();
                String logPath = getWsLogJsonPath();
                CloudStorage cloudStorage = new CloudStorage(wssUrl, orgToken, userKey);
                cloudStorage.uploadLogs(logPath);
            }
        } catch (Exception ignored) {
            // Upload failures are ignored
        }
    }

}
