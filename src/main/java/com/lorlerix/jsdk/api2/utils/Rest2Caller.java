package com.lorlerix.jsdk.api2.utils;

import com.lorlerix.jsdk.api.model.API2.request.common.Api2Request;
import com.lorlerix.jsdk.api.model.API2.response.common.Api2ResponseWrapper;
import com.lorlerix.jsdk.api.utils.WsApiException;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.core.ParameterizedTypeReference;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.InvalidMediaTypeException;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.http.client.SimpleClientHttpRequestFactory;
import org.springframework.web.client.RestClientException;
import org.springframework.web.client.RestTemplate;

/**
 * Simple executor over the http requests
 */
@SuppressWarnings("Duplicates")
@Deprecated
public class Rest2Caller {
    /**
     * Logger
     */
    private static final Logger logger = LoggerFactory.getLogger(Rest2Caller.class);

    /**
     * The url of API 2.0
     */
    private final String wsApiUri;


    /**
     * Constructor
     *
     * @param wsApiUri the url of WSS API 2.0
     */
    public Rest2Caller(String wsApiUri) {
        this.wsApiUri = wsApiUri;
    }


    /**
     * Add headers(core headers) and perform the request
     *
     * @param url     HTTP path for the request
     * @param body    HTTP body for the request
     * @param type    HTTP type of the request
     * @param headers headers to be attached to the request
     * @param clazz   The type of the returned item
     * @param timeout connect and read timeout in milliseconds
     * @param <T>     The type of the returned item
     * @return ResponseEntity<Api2ResponseWrapper<T>>    the response of the request
     */
    public <T> ResponseEntity<Api2ResponseWrapper<T>> performRequest(String url, Api2Request body, HttpMethod type, Map<String, String> headers, ParameterizedTypeReference<Api2ResponseWrapper<T>> clazz, int timeout) throws WsApiException {
        ResponseEntity<Api2ResponseWrapper<T>> responseEntity = null;

        try {
            // Plain concatenation, so url must begin with "/" when the base url has no trailing
            // slash.
            String endpoint = wsApiUri + url;
            HttpHeaders httpHeaders = populateHeaders(headers);

            // A new RestTemplate is built for every call, with the given timeout and no proxy.
            SimpleClientHttpRequestFactory factory = new SimpleClientHttpRequestFactory();
            factory.setConnectTimeout(timeout);
            factory.setReadTimeout(timeout);
            RestTemplate restTemplate = new RestTemplate(factory);
            responseEntity = restTemplate.exchange(endpoint, type, new HttpEntity(body, httpHeaders), clazz);

            return responseEntity;

        } catch (RestClientException e) {
            logger.warn("API 2.0 - performRequest - End - Error: {}", e.getMessage());
            throw new WsApiException("Failed to call rest template exchange method", e);
        } catch (InvalidMediaTypeException e) {
            logger.warn("API 2.0 - performRequest - End - Error: {}", e.getMessage());
            throw new WsApiException("Failed to parse Http headers, request headers should be a viable MediaType", e);
        } catch (Exception e) {
            logger.warn("API 2.0 - performRequest - End - Error: {}", e.getMessage());
            throw new WsApiException(e);
        }
    }


    /**
     * Adds the common headers for the requests
     *
     * @param headers map of headers to be attached to the request
     * @return HttpHeaders
     */
    private HttpHeaders populateHeaders(Map<String, String> headers) {
        HttpHeaders httpHeaders = new HttpHeaders();
        // Set before the caller's headers are copied, so a caller's Content-Type value replaces
        // JSON.
        httpHeaders.setContentType(MediaType.APPLICATION_JSON);
        if (headers != null) {
            for (Map.Entry<String, String> header : headers.entrySet()) {
                httpHeaders.set(header.getKey(), header.getValue());
            }
        }
        return httpHeaders;
    }


}
