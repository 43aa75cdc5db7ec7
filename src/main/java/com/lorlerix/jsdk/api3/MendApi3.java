package com.lorlerix.jsdk.api3;

import com.lorlerix.jsdk.api.model.API3.request.common.Api3BaseListRequest;
import com.lorlerix.jsdk.api.model.API3.request.common.Api3BaseSingleRequest;
import com.lorlerix.jsdk.api.model.API3.response.common.Api3ResponseWrapper;
import com.lorlerix.jsdk.api.utils.WsApiException;
import com.lorlerix.jsdk.api3.utils.RestCallerV3;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.http.ResponseEntity;

/**
 * Main class for api 3.0
 * This is a wrapper class to bind all functionality of the api3 calls
 */
public class MendApi3 {
    private static final String CTX_HEADER = "ctxId";
    private static final String AUTHORIZATION_HEADER = "Authorization";
    private static final String BEARER_HEADER_VALUE = "Bearer ";
    private static final String PAGING = "paging";
    private static final String NEXT = "next";
    private static final int MAX_PAGES = 1000;
    private final Logger logger = LoggerFactory.getLogger(MendApi3.class);
    private final RestCallerV3 restCallerV3;
    /**
     * All Api 3 calls need to be performed with "Authorization: Bearer ${jwt}" and "ctxId: ${contextId}" headers
     */
    private final Map<String, String> headers;


    private MendApi3(Map<String, String> headers, RestCallerV3 restCallerV3) {
        this.restCallerV3 = restCallerV3;
        this.headers = headers;
    }

    public <R> Api3ResponseWrapper<R> call(Api3BaseSingleRequest<R> request) throws WsApiException {
        // The path, query string and response type all come from the request object. A null entity
        // is turned into an exception, so callers only ever get a body (which may itself be null)
        // or a WsApiException.
        ResponseEntity<Api3ResponseWrapper<R>> responseEntity = restCallerV3.performRequest(request.getPath(), request, request.getMethod(), headers, request.getQueryString(), request.getResponseType());
        if (responseEntity != null) {
            return responseEntity.getBody();
        } else {
            throw new WsApiException("responseEntity is null.");
        }
    }

    /**
     * This is the same contract as call, but the wrapper holds a list. Only the first page is
     * fetched, as sent; no paging is done here.
     */
    public <R> Api3ResponseWrapper<List<R>> callList(Api3BaseListRequest<R> request) throws WsApiException {
        ResponseEntity<Api3ResponseWrapper<List<R>>> responseEntity = restCallerV3.performRequest(request.getPath(), request, request.getMethod(), headers, request.getQueryString(), request.getResponseType());
        if (responseEntity != null) {
            return responseEntity.getBody();
        } else {
            throw new WsApiException("responseEntity is null.");
        }
    }

    /**
     * Get all API 3.0 pages with page parameter set to request
     *
     * @param request
     * @param <R>
     * @return Api3ResponseWrapper <List < R>>
     * @throws WsApiException
     */
    public <R> Api3ResponseWrapper<List<R>> callListFetchAllPages(Api3BaseListRequest<R> request) throws WsApiException {
        // The first request is sent without calling setPage, so the server's default page is used.
        // The loop below then asks for page 1 onward.
        ResponseEntity<Api3ResponseWrapper<List<R>>> responseEntity = restCallerV3.performRequest(request.getPath(), request, request.getMethod(), headers, request.getQueryString(), request.getResponseType());
        if (responseEntity == null) {
            throw new WsApiException("responseEntity is null.");
        }
        // prevResult holds every item gathered so far. Each new page puts it ahead of its own items.
        Api3ResponseWrapper<List<R>> prevResult = responseEntity.getBody();
        Api3ResponseWrapper<List<R>> results = responseEntity.getBody();
        boolean isLastPage = isLastPage(results);
//        Avoid infinite calls to Api
        for (int i = 1; !isLastPage && i < MAX_PAGES; i++) {
            logger.info("Fetching page " + i);
            // This mutates the caller's request object. After the call it is left set to the last
            // page asked for.
            request.setPage(i);
            responseEntity = restCallerV3.performRequest(request.getPath(), request, request.getMethod(), headers, request.getQueryString(), request.getResponseType());
            if (responseEntity == null) {
                throw new WsApiException("responseEntity is null.");
            }
            results = responseEntity.getBody();
            isLastPage = isLastPage(results);
            if (results != null && results.getResponse() != null && prevResult != null && prevResult.getResponse() != null ){
                // Earlier items go ahead of the current page's items, so the final list keeps page
                // order. For pages 0, 1, 2 holding A, B, C, the result is A, B, C.
                results.getResponse().addAll(0, prevResult.getResponse());
            }
            prevResult = results;
        }
        // The returned wrapper is the last page's wrapper, with all gathered items merged into its
        // list. Its other fields describe only that last page.
        return results;
    }

    /**
     * False "Paging.next" indicates on last records page
     * For values != HashMap -> flow will stop running
     *
     * @param results
     * @param <R>
     * @return
     */
    private <R> boolean isLastPage(Api3ResponseWrapper<List<R>> results) {
        // Any doubt counts as the last page, so a malformed or unexpected paging block stops
        // fetching rather than looping.
        try {
            if (results == null || results.getAdditionalData() == null) {
                return true;
            }
            Object pagingObject = results.getAdditionalData().get(PAGING);
            if (pagingObject == null) {
                return true;
            }
            // A Jackson-decoded JSON object usually arrives as LinkedHashMap, which is a HashMap,
            // so it passes this check. Any other Map type ends paging.
            if (!(pagingObject instanceof HashMap)) {
                return true;
            }
            boolean isEmptyObject = ((HashMap) pagingObject).isEmpty();
            if (isEmptyObject) {
                return true;
            }
            Object nextPage = ((HashMap) pagingObject).get(NEXT);
            // "next" must be a non-empty String to continue. A number, boolean, null or nested
            // object all end paging.
            if (!(nextPage instanceof String)) {
                return true;
            }
            return nextPage == null || ((String) nextPage).isEmpty();
        } catch (Exception e) {
            logger.warn("Failed to parse isLastPage from response", e);
            return true;
        }
    }

    /**
     * Builder pattern
     * <p>
     * contextId will be set using method #setLogContext, value will be used in header "ctxId"
     */
    public static class Builder {
        private final Logger logger = LoggerFactory.getLogger(Builder.class);
        /**
         * 10 * 60 * 1000 = 600000 ms, which is 10 minutes. It is used for both timeouts unless
         * replaced.
         */
        public static final int DEFAULT_TIMEOUT = 10 * 60 * 1000;
        private String baseUrl;
        private Map<String, String> headers;
        private int connectTimeout = DEFAULT_TIMEOUT; // Max timeout 10 min
        private int readTimeout = DEFAULT_TIMEOUT; // Max timeout 10 min

        private Builder() {
            // The builder always starts with a map. The null checks in the setters only matter
            // after setHeaders(null) has replaced it.
            headers = new HashMap<>();
        }

        /**
         * Base URL of mend API endpoint
         * @param mendApiUri
         * @return
         */
        public Builder setBaseUrl(String mendApiUri) {
            this.baseUrl = mendApiUri;
            return this;
        }

        /**
         * TCP connection timeout value will be applied for requests
         * @param connectTimeout
         * @return
         */
        public Builder setConnectTimeout(int connectTimeout) {
            // Zero and negative values are ignored and the previous value kept, so a timeout can
            // never be set to "infinite" (0) here.
            if (connectTimeout > 0) {
                this.connectTimeout = connectTimeout;
            }
            return this;
        }

        /**
         * Read timeout value will be applied for requests
         * @param readTimeout
         * @return
         */
        public Builder setReadTimeout(int readTimeout) {
            if (readTimeout > 0) {
                this.readTimeout = readTimeout;
            }
            return this;
        }

        /**
         * Override / Extend configured headers
         * @param headers
         * @return
         */
        public Builder setHeaders(Map<String, String> headers) {
            if (this.headers != null) {
                // Entries are merged, so any key given here replaces one set earlier by setJwt or
                // setLogContext. A later setJwt or setLogContext in turn overwrites it. Passing
                // null here throws NullPointerException from putAll.
                this.headers.putAll(headers);
            } else {
                this.headers = headers;
            }
            return this;
        }

        /**
         * Add "Authorization" header
         * Value will be "Bearer ${jwt}"
         *
         * @param jwt jwt access token
         * @return
         */
        public Builder setJwt(String jwt) {
            if (headers == null) {
                headers = new HashMap<>();
            }
            headers.put(AUTHORIZATION_HEADER, BEARER_HEADER_VALUE + jwt);
            return this;
        }

        /**
         * Add header "ctxId" for future tracing request
         *
         * @param ctx
         * @return
         */
        public Builder setLogContext(String ctx) {
            if (headers == null) {
                headers = new HashMap<>();
            }
            headers.put(CTX_HEADER, ctx);
            return this;
        }

        public static Builder create() {
            return new Builder();
        }

        public MendApi3 build() {
            if (StringUtils.isNotBlank(baseUrl) && validateAndSet()) {
                RestCallerV3 rest3Caller = new RestCallerV3(baseUrl, connectTimeout, readTimeout);
                // The builder's map is handed over as is. Header changes made through this builder
                // after build() are seen by the built instance.
                return new MendApi3(headers, rest3Caller);
            }
            // A blank or malformed base URL yields null rather than an exception, so callers must
            // null-check the result.
            return null;
        }

        /**
         * Method understand if given url is valid by extract and validate http protocol
         * Manipulate response to request to "api-{input-baseUrl}"
         * ResponseUrl != baseUrl
         */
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
