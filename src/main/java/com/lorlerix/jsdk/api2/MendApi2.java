package com.lorlerix.jsdk.api2;

import com.lorlerix.jsdk.api.model.API2.request.common.Api2BaseListRequest;
import com.lorlerix.jsdk.api.model.API2.request.common.Api2BaseSingleRequest;
import com.lorlerix.jsdk.api.model.API2.response.common.Api2BaseResponseDto;
import com.lorlerix.jsdk.api.model.API2.response.common.Api2ResponseWrapper;
import com.lorlerix.jsdk.api.utils.WsApiException;
import com.lorlerix.jsdk.api.utils.WsProxy;
import com.lorlerix.jsdk.api2.utils.RestCallerV2;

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
 * Client for API 2.0 requests; one shared header map and proxy are applied to every call, and the
 * RestCallerV2 does the actual HTTP exchange.
 */
public class MendApi2 {

    private static final String CTX_HEADER = "ctxId";
    private static final String AUTHORIZATION_HEADER = "Authorization";
    private static final String BEARER_HEADER_VALUE = "Bearer ";
    private static final String IS_LAST_PAGE = "isLastPage";
    /**
     * Caps the number of requests made by callListFetchAllPages, so a server that never reports
     * the last page still ends the loop after page 999.
     */
    private static final int MAX_PAGES = 1000;

    private static final Logger logger = LoggerFactory.getLogger(MendApi2.class);


    private final RestCallerV2 restCallerV2;
    private final Map<String, String> headers;
    private final WsProxy proxy;


    /**
     * Constructor is private and used by the builder.
     *
     * @param headers      headers to add to the request
     * @param restCallerV2 executor of web request
     * @param proxy        proxy
     */
    private MendApi2(Map<String, String> headers,
                     RestCallerV2 restCallerV2,
                     WsProxy proxy) {
        this.restCallerV2 = restCallerV2;
        this.headers = headers;
        this.proxy = proxy;
    }


    /**
     * Call API 2.0 method request and return the response entity. Check additional data for more information.
     *
     * @param request API2.0 method request
     * @param <R>     API2.0 method response
     * @return the response entity
     * @throws WsApiException any exception should be wrapped in WsApiException
     */
    public <R extends Api2BaseResponseDto> Api2ResponseWrapper<R> call(Api2BaseSingleRequest<R> request) throws WsApiException {
        ResponseEntity<Api2ResponseWrapper<R>> responseEntity =
                restCallerV2.performRequest(request.getPath(), request, request.getMethod(),
                        headers, proxy, request.getQueryString(), request.getResponseType());
        // A non-null entity can still carry a null body, and in that case null is returned rather
        // than thrown.
        if (responseEntity != null) {
            return responseEntity.getBody();
        }

        throw new WsApiException("responseEntity is null.");
    }

    /**
     * Call API 2.0 method request and return the response entity. Check additional data for more information.
     *
     * @param request API2.0 method request
     * @param <R>     API2.0 method response
     * @return the response entity
     * @throws WsApiException any exception should be wrapped in WsApiException
     */
    public <R extends Api2BaseResponseDto> Api2ResponseWrapper<List<R>> callList(Api2BaseListRequest<R> request) throws WsApiException {
        ResponseEntity<Api2ResponseWrapper<List<R>>> responseEntity =
                restCallerV2.performRequest(request.getPath(), request, request.getMethod(),
                        headers, proxy, request.getQueryString(), request.getResponseType());
        if (responseEntity != null) {
            return responseEntity.getBody();
        }
        throw new WsApiException("responseEntity is null.");
    }

    /**
     * Call API 2.0 method request and return the response entity. Only this call will fetch all the available pages of the request.
     * The items of the earlier pages are put ahead of those of the last fetched page, which is returned, so the pages keep their order.
     *
     * @param request API2.0 method request
     * @param <R>     API2.0 method response
     * @return the response entity
     * @throws WsApiException any exception should be wrapped in WsApiException
     */
    public <R> Api2ResponseWrapper<List<R>> callListFetchAllPages(Api2BaseListRequest<R> request) throws WsApiException {

        // The first request goes out with whatever page the caller already set on the request;
        // later requests set pages 1, 2, ... explicitly.
        ResponseEntity<Api2ResponseWrapper<List<R>>> responseEntity = restCallerV2.performRequest(request.getPath(), request, request.getMethod(),
                headers, proxy, request.getQueryString(), request.getResponseType());
        if (responseEntity == null) {
            throw new WsApiException("responseEntity is null.");
        }
        // Both references start at the same first page, so the merge loop below begins from it.
        Api2ResponseWrapper<List<R>> prevResult = responseEntity.getBody();
        Api2ResponseWrapper<List<R>> results = responseEntity.getBody();
        boolean isLastPage = isLastPage(results);

        // Page numbering here is zero-based: page 0 is the request made above, and the loop stops
        // when a page reports it is last or when i reaches MAX_PAGES.
        for (int i = 1; !isLastPage && i < MAX_PAGES; i++) {
            // Mutates the caller's request; after this method returns, its page is the last page
            // requested.
            request.setPage(i);
            responseEntity = restCallerV2.performRequest(request.getPath(), request, request.getMethod(),
                    headers, proxy, request.getQueryString(), request.getResponseType());
            // A null entity stops the fetch entirely; items already gathered from earlier pages
            // are discarded.
            if (responseEntity == null) {
                throw new WsApiException("responseEntity is null.");
            }
            results = responseEntity.getBody();
            isLastPage = isLastPage(results);

            // Earlier items are put ahead of the new page's items, so the final list keeps page
            // order. For example, pages [a], [b], [c] yield [a, b, c]. A page with a null retVal
            // breaks the chain, and items gathered before it are lost.
            if (results != null && results.getRetVal() != null && prevResult != null && prevResult.getRetVal() != null) {
                results.getRetVal().addAll(0, prevResult.getRetVal());
            }

            prevResult = results;
        }

        // May be null if the last body received was null.
        return results;
    }

    /**
     * Any doubt counts as the last page (null body, missing additionalData or flag, an unexpected
     * type, or an exception), so paging stops instead of looping.
     */
    private <R> boolean isLastPage(Api2ResponseWrapper<List<R>> results) {
        try {
            if (results == null || results.getAdditionalData() == null) {
                return true;
            }

            Object isLastPage = results.getAdditionalData().get(IS_LAST_PAGE);

            if (isLastPage == null) {
                return true;
            }

            if (isLastPage instanceof Boolean) {
                return (boolean) isLastPage;
            } else if (isLastPage instanceof String) {
                // Any string other than a case-insensitive "true" parses as false, which means
                // paging continues.
                return Boolean.parseBoolean((String) isLastPage);
            }

        } catch (Exception e) {
            logger.warn("Failed to parse isLastPage from response", e);
            return true;
        }

        return true;
    }

    /**
     * Builder for {@link MendApi2}
     */
    public static class Builder {

        /**
         * Logger
         */
        private final Logger logger = LoggerFactory.getLogger(Builder.class);

        /**
         * In milliseconds; 600000 ms is 600 seconds. Used for both connect and read timeouts.
         */
        public final static int DEFAULT_TIMEOUT = 600000; // default connect timeout 600 sec
        /**
         * the base url of API 2.0; on build it is rewritten to '{protocol}://api-{authority}'
         */
        private String baseUrl;
        private Map<String, String> headers;
        /**
         * Setters ignore values that are not positive, so this default stays in place.
         */
        private int connectTimeout = DEFAULT_TIMEOUT;
        private int readTimeout = DEFAULT_TIMEOUT;
        private WsProxy wsProxy;
        private boolean extendedLogging = false;

        private Builder() {
            this.headers = new HashMap<>();
        }

        public Builder setBaseUrl(String mendApiUri) {
            this.baseUrl = mendApiUri;
            return this;
        }

        public Builder setConnectTimeout(int connectTimeout) {
            if (connectTimeout > 0) {
                this.connectTimeout = connectTimeout;
            }
            return this;
        }

        public Builder setReadTimeout(int readTimeout) {
            if (readTimeout > 0) {
                this.readTimeout = readTimeout;
            }
            return this;
        }

        /**
         * Merges into the existing map; keys given here replace JWT or log context values set
         * earlier. A null argument throws, because the map created in the constructor is never
         * null.
         */
        public Builder setHeaders(Map<String, String> headers) {
            if (this.headers != null) {
                this.headers.putAll(headers);
            } else {
                this.headers = headers;
            }
            return this;
        }

        public Builder setJwt(String jwt) {
            if (this.headers == null) {
                this.headers = new HashMap<>();
            }
            // Stored as "Bearer " followed by the token; a null jwt becomes the text "Bearer
            // null".
            this.headers.put(AUTHORIZATION_HEADER, BEARER_HEADER_VALUE + jwt);
            return this;
        }

        public Builder setLogContext(String ctx) {
            if (this.headers == null) {
                this.headers = new HashMap<>();
            }
            this.headers.put(CTX_HEADER, ctx);
            return this;
        }

        public Builder setProxy(WsProxy wssProxy) {
            this.wsProxy = wssProxy;
            return this;
        }

        public Builder enableExtendedLogging(boolean extendedLogging) {
            this.extendedLogging = extendedLogging;
            return this;
        }

        public static Builder create() {
            return new Builder();
        }

        public MendApi2 build() {

            // Returns null, not an exception, when baseUrl is blank or is not a valid URL; callers
            // must check for null.
            if (StringUtils.isNotBlank(baseUrl) && validateAndSet()) {
                // The builder's header map is handed over without copying, so later builder calls
                // change the headers of the built client.
                RestCallerV2 rest2Caller = new RestCallerV2(baseUrl, wsProxy, connectTimeout, readTimeout, extendedLogging);
                return new MendApi2(headers, rest2Caller, wsProxy);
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
