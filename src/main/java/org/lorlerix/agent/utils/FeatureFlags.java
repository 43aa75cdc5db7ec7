/*
 * Decides whether an organization may upload SCA client logs. A value already in the organization
 * flags wins; otherwise, with both credentials present, an instance built from the configured
 * service URL posts a JSON capabilities request and reads the upload flag from the reply. Anything
 * missing along the way yields false.
 */
package org.lorlerix.agent.utils;

import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONObject;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.web.client.RestTemplate;
import org.lorlerix.agent.api.dispatch.AppFlags;
import org.lorlerix.config.FSAConfigurationManager;
import org.lorlerix.config.scan.config.RequestConfiguration;

public class FeatureFlags {

    /**
     * The service URL is the configured URL with a trailing /agent replaced by the API path; a URL
     * without that suffix is used unchanged.
     */
    private static final String AGENT_REGEX = "/agent$";
    private static final String API_v1_4 = "/api/v1.4";
    private static final String GET_ORGANIZATION_CAPABILITIES = "getOrganizationCapabilities";
    private static final String IS_UPLOAD_SCA_CLIENT_LOGS = "isUploadScaClientLogs";
    private static final String CAPABILITIES = "capabilities";

    private final String orgToken;
    private final String userKey;
    private final String serviceUrl;

    /* --- Constructors --- */

    public FeatureFlags(String wssUrl, String orgToken, String userKey) {
        this.orgToken = orgToken;
        this.userKey = userKey;
        serviceUrl = getServiceUrl(wssUrl);
    }

    /* --- Private methods --- */

    private JSONObject getOrganizationCapabilities() {
        // A new RestTemplate per call; with its default error handling an error status raises an
        // exception instead of returning null.
        RestTemplate restTemplate = new RestTemplate();
        HttpHeaders headers = new HttpHeaders();
        headers.setContentType(MediaType.APPLICATION_JSON);
        String requestJson = getRequestJson(GET_ORGANIZATION_CAPABILITIES);
        HttpEntity<String> httpEntity = new HttpEntity<>(requestJson, headers);
        ResponseEntity<String> response = restTemplate.exchange(serviceUrl, HttpMethod.POST,
                httpEntity, String.class);
        String responseJson = response.getBody();
        // Null when the body is empty or lacks a capabilities object, which the caller treats as
        // false.
        if (responseJson != null) {
            JSONObject jsonObject = new JSONObject(responseJson);
            if (jsonObject.has(CAPABILITIES)) {
                return jsonObject.getJSONObject(CAPABILITIES);
            }
        }
        return null;
    }

    private String getRequestJson(String requestType) {
        JSONObject bodyJson = new JSONObject();
        bodyJson.put("requestType", requestType);
        bodyJson.put("orgToken", orgToken);
        bodyJson.put("userKey", userKey);
        return bodyJson.toString();
    }

    public static boolean isUploadScaClientLogs(Map<AppFlags, Object> orgFlags,
                                                FSAConfigurationManager fsaConfiguration) {
        Object uploadScaLogs = orgFlags.get(AppFlags.UPLOAD_SCA_LOGS);
        if (uploadScaLogs != null) {
            // The cast requires the flag value to be a Boolean; any other type throws
            // ClassCastException.
            return (Boolean) uploadScaLogs;
        }
        String wssUrl = ConfigUtils.getWssUrl(fsaConfiguration);
        RequestConfiguration requestConfig = fsaConfiguration.getRequest();
        String orgToken = requestConfig.getApiToken();
        String userKey = requestConfig.getUserKey();
        boolean isUploadScaLogs = false;
        // Without both credentials no request is made and the result is false.
        if (StringUtils.isNotBlank(orgToken) && StringUtils.isNotBlank(userKey)) {
            FeatureFlags featureFlags = new FeatureFlags(wssUrl, orgToken, userKey);
            JSONObject capabilities = featureFlags.getOrganizationCapabilities();
            if (capabilities != null) {
                // The flag is read as a string and parsed, so only the text true in any case
                // enables upload; getString throws JSONException when the key is absent, and it
                // propagates.
                String isUploadScaClientLogs = capabilities.getString(IS_UPLOAD_SCA_CLIENT_LOGS);
                isUploadScaLogs = Boolean.parseBoolean(isUploadScaClientLogs);
            }
        }
        return isUploadScaLogs;
    }

    /* --- Static methods --- */

    private static String getServiceUrl(String wssUrl) {
        return wssUrl
                .replaceAll(AGENT_REGEX, API_v1_4);
    }

}
