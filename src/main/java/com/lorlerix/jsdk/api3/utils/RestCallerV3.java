package com.lorlerix.jsdk.api3.utils;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.lorlerix.jsdk.api.model.API3.response.common.Api3ResponseWrapper;
import com.lorlerix.jsdk.api.utils.WsApiException;

import java.util.Collections;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.core.ParameterizedTypeReference;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.http.InvalidMediaTypeException;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.http.client.BufferingClientHttpRequestFactory;
import org.springframework.http.client.ClientHttpRequestFactory;
import org.springframework.http.client.SimpleClientHttpRequestFactory;
import org.springframework.http.converter.HttpMessageConverter;
import org.springframework.http.converter.json.MappingJackson2HttpMessageConverter;
import org.springframework.web.client.RestClientException;
import org.springframework.web.client.RestTemplate;
import org.springframework.web.util.DefaultUriBuilderFactory;

public class RestCallerV3 {
    private static final Logger logger = LoggerFactory.getLogger(RestCallerV3.class);
    private final String mendApiEndpoint;
    /**
     * The template is static, so every instance shares it. Only the timeouts passed to the first
     * constructor take effect; later ones are ignored.
     */
    private static RestTemplate restTemplate;

    /**
     * Constructor control RestCaller3 api vendor
     * Supports configure of connection and read TCP timeout
     *
     * @param mendApiEndpoint
     * @param connectTimeout
     * @param readTimeout
     */
    public RestCallerV3(String mendApiEndpoint, int connectTimeout, int readTimeout) {
        // apiPath is appended directly after this prefix, so paths must begin with "/".
        this.mendApiEndpoint = mendApiEndpoint + "/api/v3.0";
        // This check-then-set is not synchronized, so concurrent first constructions may each
        // build a template before one is kept.
        if (restTemplate == null) {
            restTemplate = createRestTemplate(connectTimeout, readTimeout);
        }
    }

    /**
     * Handling performing request from Mend API 3.0
     * Return statement can be used to fetch status codes and response data.
     *
     * @param apiPath
     * @param body
     * @param method
     * @param headers
     * @param queryString
     * @param parameterizedTypeReference
     * @param <T>
     * @return ResponseEntity<Api3ResponseWrapper < T>>
     * @throws WsApiException
     */
    public <T> ResponseEntity<Api3ResponseWrapper<T>> performRequest(String apiPath, Object body, HttpMethod method, Map<String, String> headers, String queryString, ParameterizedTypeReference<Api3ResponseWrapper<T>> parameterizedTypeReference) throws WsApiException {
        logger.debug("performRequest - Start - API 3.0 endpoint: {}", apiPath);
        try {
            // A null queryString adds nothing to the URL. Because encoding is disabled, the query
            // must already be encoded and start with "?" when it is non-empty.
            String endpoint = mendApiEndpoint + apiPath + (queryString == null ? "" : queryString);
            logger.debug("API 3.0 - performRequest - Initializing request");
            HttpHeaders httpHeaders = populateHeaders(headers);
            logger.debug("API 3.0 - performRequest - Sending request");
            // A non-2xx status makes RestTemplate throw a RestClientException by default, so any
            // entity returned here has a successful status.
            ResponseEntity<Api3ResponseWrapper<T>> responseEntity = restTemplate.exchange(endpoint, method, new HttpEntity<>(body, httpHeaders), parameterizedTypeReference);
            final HttpStatus responseStatus = responseEntity.getStatusCode();
            String reasonPhrase = responseStatus.getReasonPhrase();
            logger.debug("performRequest - End - response StatusCode: {} ({})", responseStatus, reasonPhrase);
            return responseEntity;
        } catch (RestClientException e) {
            logger.warn("API 3.0 - performRequest - End with Error", e);
            throw new WsApiException("Failed to call rest template exchange method", e);
        } catch (InvalidMediaTypeException e) {
            logger.warn("API 3.0 - performRequest - End with Error", e);
            throw new WsApiException("Failed to parse Http headers, request headers should be a viable MediaType", e);
        } catch (Exception e) {
            logger.warn("API 3.0 - performRequest - End with Error", e);
            throw new WsApiException(e);
        }
    }

    /**
     * Set content type to be Json
     * Set any headers configured externally in main project client
     *
     * @param headers
     * @return HttpHeaders
     */
    private HttpHeaders populateHeaders(Map<String, String> headers) {
        HttpHeaders httpHeaders = new HttpHeaders();
        // Content-Type is set first, so a Content-Type entry in the supplied headers overrides
        // JSON.
        httpHeaders.setContentType(MediaType.APPLICATION_JSON);
        if (headers != null) {
            for (Map.Entry<String, String> header : headers.entrySet()) {
                // set replaces rather than adds, so each header name carries exactly one value.
                httpHeaders.set(header.getKey(), header.getValue());
            }
        }
        return httpHeaders;
    }

    /**
     * Create and configure RestTemplate object
     * MediaType.ALL support any mime-type includes json.
     *
     * @return RestTemplate
     */
    private RestTemplate createRestTemplate(int connectTimeout, int readTimeout) {
        RestTemplate restTemplate = new RestTemplate(getClientHttpRequestFactory(connectTimeout, readTimeout));
        DefaultUriBuilderFactory defaultUriBuilderFactory = new DefaultUriBuilderFactory();
        // With encoding NONE, the endpoint string is sent as given. Pre-encoded query values are
        // not double-encoded, and raw ones are not escaped.
        defaultUriBuilderFactory.setEncodingMode(DefaultUriBuilderFactory.EncodingMode.NONE);
        restTemplate.setUriTemplateHandler(defaultUriBuilderFactory);
        for (int i = 0; i < restTemplate.getMessageConverters().size(); i++) {
            HttpMessageConverter<?> httpMessageConverter = restTemplate.getMessageConverters().get(i);
            if (httpMessageConverter instanceof MappingJackson2HttpMessageConverter) {
                ((MappingJackson2HttpMessageConverter) httpMessageConverter).setSupportedMediaTypes(Collections.singletonList(MediaType.ALL));
                ObjectMapper objectMapper = ((MappingJackson2HttpMessageConverter) httpMessageConverter).getObjectMapper();
                // These settings change the converter's own mapper and tolerate schema drift.
                // Unknown fields are skipped, unknown enum values become null, and a single value
                // is read as a one-element array.
                objectMapper.configure(SerializationFeature.FAIL_ON_EMPTY_BEANS, false);
                objectMapper.configure(DeserializationFeature.FAIL_ON_INVALID_SUBTYPE, false);
                objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
                objectMapper.configure(DeserializationFeature.READ_UNKNOWN_ENUM_VALUES_AS_NULL, true);
                objectMapper.configure(DeserializationFeature.ACCEPT_SINGLE_VALUE_AS_ARRAY, true);
                objectMapper.configure(DeserializationFeature.WRAP_EXCEPTIONS, true);
            }
        }
        return restTemplate;
    }

    /**
     * Creating the request object factory (ClientHttpRequestFactory) used by the RestTemplate class.
     * The rest template uses the request factory in order to build the ClientHttpRequest object,
     * which is responsible to encapsulate the raw HTTP connection (HttpURLConnection class from java.net) between the Client and the Server.
     *
     * @return ClientHttpRequestFactory
     */
    private ClientHttpRequestFactory getClientHttpRequestFactory(int connectTimeout, int readTimeout) {
        SimpleClientHttpRequestFactory factory = new SimpleClientHttpRequestFactory();
        factory.setConnectTimeout(connectTimeout);
        factory.setReadTimeout(readTimeout);
        // Buffering keeps the whole request and response body in memory so they can be read more
        // than once, at the cost of memory on large pages.
        return new BufferingClientHttpRequestFactory(factory);
    }
}
