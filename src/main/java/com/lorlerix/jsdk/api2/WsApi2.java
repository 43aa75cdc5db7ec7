package com.lorlerix.jsdk.api2;

import com.lorlerix.jsdk.api.model.API2.request.common.Api2Request;
import com.lorlerix.jsdk.api.model.API2.response.common.Api2ResponseWrapper;
import com.lorlerix.jsdk.api.utils.WsApiException;
import com.lorlerix.jsdk.api2.utils.Rest2Caller;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.core.ParameterizedTypeReference;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;

/**
 * Deprecated client for API 2.0 that returns only retVal instead of the whole wrapper.
 */
@SuppressWarnings("Duplicates")
@Deprecated
public class WsApi2 {
    /**
     * Default connect timeout
     */
    public final static int DEFAULT_TIMEOUT = 600000; // 10 minutes


    /**
     * Executer of web request
     */
    private final Rest2Caller rest2Caller;

    /**
     * Headers of the request
     */
    private final Map<String, String> headers;

    /**
     * Timeout
     */
    private final int timeout;


    /**
     * Constructor is private and used by the builder.
     *
     * @param headers headers to add to the request
     */
    private WsApi2(Map<String, String> headers, Rest2Caller rest2Caller, int timeout) {
        this.rest2Caller = rest2Caller;
        this.headers = headers;
        this.timeout = timeout;
    }


    /**
     * Call API method
     *
     * @param request      API method request
     * @param url          url for the request
     * @param method       the type of HttpMethod {GET,POST...}
     * @param responseType expected response type
     * @param <R>          expected response type ( reflect the response type)
     * @return the value returned by the API
     * @throws WsApiException if the url is blank, the request fails or the response is empty
     */
    @SuppressWarnings("UnnecessaryLocalVariable")
    public <R> R call(String url, Api2Request request, HttpMethod method, ParameterizedTypeReference<Api2ResponseWrapper<R>> responseType) throws WsApiException {
        R result;
        // The url is appended to the base url by Rest2Caller, so a blank path is rejected before
        // any request is made.
        if (StringUtils.isBlank(url)) {
            throw new WsApiException("url is null");
        }
        ResponseEntity<Api2ResponseWrapper<R>> responseEntity = rest2Caller.performRequest(url, request, method, headers, responseType, timeout);
        // A missing entity or body throws; a body whose retVal is null is returned as null.
        if (responseEntity != null && responseEntity.getBody() != null) {
            result = responseEntity.getBody().getRetVal();
            return result;
        }
        throw new WsApiException("response is null.");
    }

    /**
     * Builder for {@link WsApi2}
     */
    public static class Builder {

        /**
         * Logger
         */
        private final Logger logger = LoggerFactory.getLogger(Builder.class);


        /**
         * the base url of API2; on build it is rewritten to '{protocol}://api-{authority}'
         */
        private String baseUrl;

        /**
         * Headers to add to the requests
         */
        private Map<String, String> headers;

        /**
         * Timeout
         */
        private int timeout = DEFAULT_TIMEOUT;

        /**
         * Simple private constructor.
         */
        private Builder() {
            this.headers = new HashMap<>();
        }


        /**
         * Sets the base API url.
         *
         * @param wsApiUri the base url of API2
         * @return builder
         */
        public Builder setBaseUrl(String wsApiUri) {
            this.baseUrl = wsApiUri;
            return this;
        }

        /**
         * Set the timeout; values that are not positive are ignored.
         *
         * @param timeout the timeout
         * @return builder
         */
        public Builder setTimeout(int timeout) {
            if (timeout > 0) {
                this.timeout = timeout;
            }
            return this;
        }

        /**
         * Set additional headers to the API requests.
         *
         * @param headers the headers.
         * @return builder
         */
        public Builder setHeaders(Map<String, String> headers) {
            // Replaces the whole map, including the empty one created in the constructor; passing
            // null means requests carry only the content type header.
            this.headers = headers;
            return this;
        }


        /**
         * Initialize a new builder.
         *
         * @return a new builder.
         */
        public static Builder create() {
            return new Builder();
        }

        /**
         * Build the WsApi2 instance.
         *
         * @return a configured WsApi2, or null if the base url is blank or not valid.
         */
        public WsApi2 build() {

            // Returns null when the base url is blank or is not a valid URL.
            if (StringUtils.isNotBlank(baseUrl) && validateAndSet()) {
                Rest2Caller rest2Caller = new Rest2Caller(baseUrl);
                return new WsApi2(headers, rest2Caller, timeout);
            }

            return null;
        }

        private boolean validateAndSet() {
            boolean result;

            try {
                URL url = new URL(baseUrl);
                String protocol = url.getProtocol();
                String authority = url.getAuthority();
                baseUrl = String.format("%s://api-%s", protocol, authority);
                logger.debug("Base url:'{}' ", baseUrl);
                result = true;
            } catch (MalformedURLException e) {
                logger.error("Url :'{}' is not valid", baseUrl, e);
                result = false;
            }
            return result;
        }
    }
}
