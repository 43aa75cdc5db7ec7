/*
 * Sends each API V1 request as a JSON POST to one fixed endpoint and deserializes the answer into
 * the class the caller names. performRequest builds a new RestTemplate for every call with the
 * request's timeout. It routes through the optional proxy or goes direct. It tears down the pooled
 * HTTP client when one was built. Every failure reaches the caller as WsApiException, after a
 * warning is logged.
 */
package com.lorlerix.jsdk.api.utils;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.lorlerix.jsdk.api.model.request.common.ApiRequest;
import com.lorlerix.jsdk.api.model.request.common.ModelConstants;
import com.lorlerix.jsdk.api.model.response.common.ApiResponse;

import java.util.Collections;

import org.apache.http.HttpHost;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.impl.client.BasicCredentialsProvider;
import org.apache.http.impl.client.HttpClientBuilder;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.http.client.HttpComponentsClientHttpRequestFactory;
import org.springframework.http.client.SimpleClientHttpRequestFactory;
import org.springframework.http.converter.HttpMessageConverter;
import org.springframework.http.converter.json.MappingJackson2HttpMessageConverter;
import org.springframework.web.client.RestClientException;
import org.springframework.web.client.RestTemplate;

/**
 * Sends API V1 requests: a JSON POST of the request to {base}/api/v1.4, read back into the
 * request's response class.
 */
public class RestCaller {
    private static final Logger logger = LoggerFactory.getLogger(RestCaller.class);

    /**
     * Computed once; every request type posts to this same URL, because the request type travels
     * in the JSON body.
     */
    private final String endpoint;
    /**
     * When null, calls go direct through the JDK connection factory with no proxy.
     */
    private final WsProxy proxy;

    public RestCaller(String baseUrl, WsProxy proxy) {
        this.endpoint = baseUrl + ModelConstants.API_V1_4_PREFIX;
        this.proxy = proxy;
    }

    /**
     * Returns the entity typed by responseType; RestTemplate's default error handling turns a 4xx
     * or 5xx answer into a RestClientException, so the caller only gets a result for a successful
     * status.
     */
    public ResponseEntity<?> performRequest(ApiRequest request, Class<? extends ApiResponse> responseType) throws WsApiException {
        HttpHeaders httpHeaders = new HttpHeaders();
        httpHeaders.setContentType(MediaType.APPLICATION_JSON);
        // Applied after Content-Type, so a request header named Content-Type replaces the JSON
        // type.
        request.getHeaders().forEach(httpHeaders::set);
        // Declared outside the try so the finally block can reach its request factory.
        RestTemplate restTemplate = null;
        try {
            // The request's timeout, in milliseconds, is used for both connect and read; an unset
            // timeout is 0, which both factories treat as no timeout.
            restTemplate = createRestTemplate(request.getTimeout());
            return restTemplate
                    .exchange(endpoint, HttpMethod.POST, new HttpEntity<>(request, httpHeaders), responseType);
        } catch (RestClientException e) {
            logger.warn("API V1 - performRequest {} - End with Error: {}", request.getRequestType(), e.getMessage());
            throw new WsApiException("Failed to call rest template exchange method", e);
        } catch (Exception e) {
            logger.warn("API V1 - performRequest {} - End with Error: {}", request.getRequestType(), e.getMessage());
            throw new WsApiException(e);
        } finally {
            // Only the proxied path builds an Apache HttpClient that has to be destroyed; errors
            // while closing it are logged at debug so they don't replace the call's result or
            // exception.
            if (restTemplate != null && restTemplate.getRequestFactory() instanceof HttpComponentsClientHttpRequestFactory) {
                try {
                    ((HttpComponentsClientHttpRequestFactory) restTemplate.getRequestFactory()).destroy();
                } catch (Exception e) {
                    logger.debug("API V1 - performRequest {} - Failed to close HTTP client: {}", request.getRequestType(), e.getMessage());
                }
            }
        }
    }

    /**
     * Chooses the transport by proxy: an Apache HttpClient with proxy host, port and credentials,
     * or else the JDK's HttpURLConnection.
     */
    private RestTemplate createRestTemplate(int timeout) {
        RestTemplate restTemplate;
        if (proxy != null) {
            BasicCredentialsProvider credentialsProvider = new BasicCredentialsProvider();
            // Credentials are scoped to the proxy's host and port, so they are only offered for
            // authentication at the proxy.
            credentialsProvider.setCredentials(new AuthScope(proxy.getProxyHost(), proxy.getProxyPort()),
                    new UsernamePasswordCredentials(proxy.getProxyUser(), proxy.getProxyPass()));
            HttpComponentsClientHttpRequestFactory factory = new HttpComponentsClientHttpRequestFactory(HttpClientBuilder.create()
                    .setProxy(new HttpHost(proxy.getProxyHost(), proxy.getProxyPort()))
                    .setDefaultCredentialsProvider(credentialsProvider).build());
            factory.setConnectTimeout(timeout);
            factory.setReadTimeout(timeout);
            restTemplate = new RestTemplate(factory);
        } else {
            SimpleClientHttpRequestFactory factory = new SimpleClientHttpRequestFactory();
            factory.setConnectTimeout(timeout);
            factory.setReadTimeout(timeout);
            restTemplate = new RestTemplate(factory);
        }
        // Lets the Jackson converter read any response content type, so JSON sent under another
        // media type still deserializes; unknown JSON fields are ignored.
        for (HttpMessageConverter<?> converter : restTemplate.getMessageConverters()) {
            if (converter instanceof MappingJackson2HttpMessageConverter) {
                MappingJackson2HttpMessageConverter jsonConverter = (MappingJackson2HttpMessageConverter) converter;
                jsonConverter.setSupportedMediaTypes(Collections.singletonList(MediaType.ALL));
                jsonConverter.getObjectMapper().configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
            }
        }
        return restTemplate;
    }
}
