/*
 * Wraps a REST caller with account-wide defaults for the API. A Builder gathers base URL, org
 * token, user key, proxy, headers, timeout and a log context from setters, a settings JSON file or
 * environment variables, and build() turns them into a client. Each call() first fills the
 * request's missing headers, user key, API key and timeout from those defaults. It then asks the
 * request for its response class, sends it through RestCaller and returns the body cast to the
 * caller's type. Responses carrying an error code or message are logged at error level but still
 * returned, not thrown.
 */
package com.lorlerix.jsdk.api;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.lorlerix.jsdk.api.model.request.common.ApiRequest;
import com.lorlerix.jsdk.api.model.response.common.ApiResponse;
import com.lorlerix.jsdk.api.utils.RestCaller;
import com.lorlerix.jsdk.api.utils.WsApiException;
import com.lorlerix.jsdk.api.utils.WsProxy;
import com.lorlerix.jsdk.api.utils.WsSettings;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.http.ResponseEntity;

public class WsApi {
    private final static Logger logger = LoggerFactory.getLogger(WsApi.class);
    /**
     * Default time out in ms
     */
    public final static int DEFAULT_TIMEOUT = 10 * 60 * 1000;

    private final String wsOrgToken;
    private final String wsUserKey;

    private final RestCaller restCaller;
    /**
     * Defaults merged into every request's headers. This is the same map object the Builder held,
     * so changes made to it after build() show up in later calls.
     */
    private final Map<String, String> headers;
    private final int timeout;

    /**
     * Optional tag; when non-empty, each log line is prefixed with [CTX=...;].
     */
    private String logCtx;

    private WsApi(String wsOrgToken, String wsUserKey, Map<String, String> headers, RestCaller restCaller, int timeout, String logCtx) {
        this.restCaller = restCaller;
        this.wsOrgToken = wsOrgToken;
        this.wsUserKey = wsUserKey;
        this.headers = headers;
        this.timeout = timeout;
        this.logCtx = logCtx;
    }

    /**
     *
     * @param request The incoming request to call
     * @param <T> The response class type
     * @return The API response
     * @throws WsApiException If request object not supported, or for rest template errors, or for WS failures
     */
    public <T extends ApiResponse> T call(ApiRequest request) throws WsApiException {
        // Stays null only until the body check below; a null entity or body ends in an exception,
        // so call never returns null.
        T result = null;

        if (request == null) {
            throw new WsApiException("Request is null");
        }

        // putIfAbsent lets headers already set on the request win over the client defaults; if
        // both define the same key, the request's value is kept. Both maps must be non-null for
        // this loop.
        for (Map.Entry<String, String> e : headers.entrySet()) {
            request.getHeaders().putIfAbsent(e.getKey(), e.getValue());
        }

        // Blank covers null, empty and whitespace-only, so only such keys are replaced by the
        // client-wide ones; the request object is changed in place.
        if (StringUtils.isBlank(request.getUserKey())) {
            request.setUserKey(wsUserKey);
        }
        if (StringUtils.isBlank(request.getApiKey())) {
            request.setApiKey(wsOrgToken);
        }
        // Zero or negative means unset, so the client timeout (ten minutes unless the builder
        // changed it) is written into the request.
        if (request.getTimeout()<=0) {
            request.setTimeout(timeout);
        }
        Class<? extends ApiResponse> responseType = request.responseClassType();
        if (responseType == null) {
            String msg = "No response type has been implemented for the current request class: " + request.getClass();
            throw new WsApiException(msg);
        }
        ResponseEntity<?> responseEntity = restCaller.performRequest(request, responseType);

        if (responseEntity != null && responseEntity.getBody() != null) {
            // Unchecked cast: T is taken from the caller's assignment target, so a mismatch with
            // responseClassType surfaces as a ClassCastException where the result is used.
            result = (T) responseEntity.getBody();
        } else {
            throw new WsApiException("response is null.");
        }

        // Logging runs only after a non-null body is confirmed, so logResponse never receives a
        // null entity from here.
        logResponse(request, responseEntity, result);

        return result;
    }

    private <T extends ApiResponse> void logResponse(ApiRequest request, ResponseEntity<?> responseEntity, T responseBody) {
        String contextPart = "";
        if (StringUtils.isNotEmpty(logCtx)) {
            contextPart = "[CTX=" + logCtx + ";] ";
        }
        // An API-level failure is recognised from the body, not the HTTP status. A non-null error
        // code or non-empty message switches to error level, and the response is still returned to
        // the caller.
        if (responseBody != null && (responseBody.getErrorCode() != null || StringUtils.isNotEmpty(responseBody.getErrorMessage()))) {
            logger.error(contextPart + "Called WS API V1 [REQUEST_TYPE=" + request.getRequestType() + ";RESPONSE_CODE=" + responseEntity.getStatusCode() + ";ERROR_CODE=" + responseBody.getErrorCode() + ";], errorBody: " + responseBody.getErrorMessage());
        } else {
            logger.info(contextPart + "Called WS API V1 [REQUEST_TYPE=" + request.getRequestType() + ";RESPONSE_CODE=" + responseEntity.getStatusCode() + ";]");
        }
    }

    public static class Builder {
        private final Logger logger = LoggerFactory.getLogger(Builder.class);
        private String baseUrl;
        private String wsOrgToken;
        private String wsUserKey;
        private WsProxy wsProxy;
        private Map<String, String> headers;
        /**
         * 10 * 60 * 1000 = 600000 ms, ten minutes; kept unless setTimeout receives a positive
         * value.
         */
        private int timeout = DEFAULT_TIMEOUT;
        private String logCtx;


        /**
         * Private, so instances come from create(); headers start as an empty map so call() can
         * iterate them.
         */
        private Builder() {
            headers = new HashMap<>();
        }

        public Builder setBaseUrl(String wsApiUri) {
            this.baseUrl = wsApiUri;
            return this;
        }

        public Builder setOrgToken(String wsOrgToken) {
            this.wsOrgToken = wsOrgToken;
            return this;
        }

        public Builder setUserKey(String wsUserKey) {
            this.wsUserKey = wsUserKey;
            return this;
        }

        /**
         * Non-positive values are ignored, keeping the previous timeout.
         */
        public Builder setTimeout(int timeout) {
            if (timeout > 0) {
                this.timeout = timeout;
            }
            return this;
        }

        public Builder setProxy(WsProxy wssProxy) {
            this.wsProxy = wssProxy;
            return this;
        }

        /**
         * The map is stored as given, not copied. Passing null would make every call() fail when
         * it iterates the headers.
         */
        public Builder setHeaders(Map<String, String> headers) {
            this.headers = headers;
            return this;
        }

        public Builder setLogCtx(String logCtx) {
            this.logCtx = logCtx;
            return this;
        }

        public static Builder create() {
            return new Builder();
        }

        /**
         * Returns null, not an exception, when the base URL is blank or unparsable, so callers
         * must check the result. Each build creates a new RestCaller from the builder's current
         * field values.
         */
        public WsApi build() {
            WsApi result = null;

            // Order matters: isValidUrl rewrites baseUrl, so the RestCaller receives the trimmed
            // form.
            if (!StringUtils.isBlank(baseUrl) && isValidUrl()) {
                RestCaller restCaller = new RestCaller(baseUrl, wsProxy);
                result = new WsApi(wsOrgToken, wsUserKey, headers, restCaller, timeout, logCtx);
            }

            return result;
        }

        public WsApi buildFromWsSettingsFile() {
            // Looks for .ws/config/settings.json under the JVM's user.home directory.
            String userHome = System.getProperty("user.home");
            File file = Paths.get(userHome, ".ws", "config", "settings.json").toFile();
            return buildFromWsSettingsFile(file);
        }

        public WsApi buildFromWsSettingsFile(File file) {
            // Only org token, URL and user key come from the file; proxy, headers, timeout and log
            // context keep their builder values.
            try {
                ObjectMapper objectMapper = new ObjectMapper();
                WsSettings result = objectMapper.readValue(file, WsSettings.class);
                this.wsOrgToken = result.getOrgToken();
                this.baseUrl = result.getUrl();
                this.wsUserKey = result.getUserkey();
            } catch (IOException e) {
                logger.error("buildFromWsSettingsFile",e);
            }
            return build();
        }

        public WsApi buildFromOsEnv() {
            // Each unset variable becomes null and overwrites anything set before; an unset
            // WSJS_BASE_URL makes build() return null.
            this.wsOrgToken = System.getenv("WSJS_ORG_TOKEN");
            this.wsUserKey = System.getenv("WSJS_USER_KEY");
            this.baseUrl = System.getenv("WSJS_BASE_URL");
            return build();
        }

        private boolean isValidUrl() {
            boolean result;
            try {
                URL url = new URL(baseUrl);
                String protocol = url.getProtocol();
                String authority = url.getAuthority();
                baseUrl = String.format("%s://%s", protocol, authority);
                result = true;
            } catch (MalformedURLException e) {
                // Returns false instead of throwing, so build() can return null.
                logger.error("Url :'{}' is not valid", baseUrl, e);
                result = false;
            }
            return result;
        }
    }
}
