package com.lorlerix.jsdk.api2.utils;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.lorlerix.jsdk.api.model.API2.response.common.Api2ResponseWrapper;
import com.lorlerix.jsdk.api.utils.WsApiException;
import com.lorlerix.jsdk.api.utils.WsProxy;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.HttpHost;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.impl.client.BasicCredentialsProvider;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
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
import org.springframework.http.client.HttpComponentsClientHttpRequestFactory;
import org.springframework.http.client.SimpleClientHttpRequestFactory;
import org.springframework.http.converter.HttpMessageConverter;
import org.springframework.http.converter.json.MappingJackson2HttpMessageConverter;
import org.springframework.web.client.HttpStatusCodeException;
import org.springframework.web.client.RestClientException;
import org.springframework.web.client.RestTemplate;
import org.springframework.web.util.DefaultUriBuilderFactory;

/**
 * Sends API 2.0 requests through RestTemplates shared across all instances, keyed by proxy host.
 */
public class RestCallerV2 {

    private static final String CTX_HEADER = "ctxId";

    private static final Logger logger = LoggerFactory.getLogger(RestCallerV2.class);

    /**
     * Mend Api V2 Endpoint- where mend api is running
     */
    private final String mendApiEndpoint;

    /**
     * Rest templates, keyed by proxy host ("" when no proxy is used)
     */
    private static final Map<String, RestTemplate> restTemplatesMap = new HashMap<>();

    /**
     * (Optional configuration) provide data about the number of calls, response time, etc..
     */
    private final boolean extendedLogging;

    /**
     * Constructor
     *
     * @param mendApiEndpoint       (not null) the url of  API 2.0
     * @param proxy                 (optional) the proxy configuration (if required), will be used while creating the rest template
     * @param connectTimeout        (optional) the connection timeout for the created rest template
     * @param readTimeout           (optional) the read timeout for the created rest template
     * @param enableExtendedLogging (optional) true if you'ld like to log data about the request, responses, etc..
     */
    public RestCallerV2(String mendApiEndpoint, WsProxy proxy, int connectTimeout, int readTimeout, boolean enableExtendedLogging) {
        this.mendApiEndpoint = mendApiEndpoint;
        this.extendedLogging = enableExtendedLogging;

        String restTemplateKey = getRestTemplateKey(proxy);
        // Only the first instance for a given proxy host creates a template; the timeouts and
        // proxy passed to later constructors are ignored.
        if (!restTemplatesMap.containsKey(restTemplateKey)) {
            restTemplatesMap.put(restTemplateKey, createRestTemplate(proxy, connectTimeout, readTimeout));
        }
    }

    /**
     * Add headers(core headers) and perform the request
     *
     * @param apiPath                     HTTP path for the request
     * @param body                        HTTP body for the request
     * @param type                        HTTP type of the request
     * @param parameterizedTypeReference  The type of the returned item
     * @param headers                     (optional) map of headers to be attached to the request
     * @param proxy                       (optional) selects the rest template created for this proxy
     * @param queryString                 (optional) used for query params
     * @param <T>                         The type of the returned item
     * @return ResponseEntity<Api2ResponseWrapper < T>>    the response of the request
     */
    public <T> ResponseEntity<Api2ResponseWrapper<T>> performRequest(String apiPath, Object body,
                                                                     HttpMethod type,
                                                                     Map<String, String> headers,
                                                                     WsProxy proxy,
                                                                     String queryString,
                                                                     ParameterizedTypeReference<Api2ResponseWrapper<T>> parameterizedTypeReference) throws WsApiException {

        long startTime = System.currentTimeMillis();
        ResponseEntity<Api2ResponseWrapper<T>> responseEntity;
        // queryString is appended as is; a null value adds nothing to the URL.
        String endpoint = mendApiEndpoint + apiPath + (queryString == null ? "" : queryString);
        String logContext = "";
        if (headers != null && headers.containsKey(CTX_HEADER)) {
            logContext = headers.get(CTX_HEADER);
        }

        try {

            HttpHeaders httpHeaders = populateHeaders(headers);

            // The proxy must match one passed to some constructor; otherwise get returns null, and
            // the resulting NullPointerException is wrapped by the generic catch below.
            responseEntity = restTemplatesMap.get(getRestTemplateKey(proxy))
                    .exchange(endpoint, type, new HttpEntity(body, httpHeaders), parameterizedTypeReference);

            long endTime = System.currentTimeMillis();
            // A null body is logged without an api name.
            logCall(logContext, body == null ? null : body.getClass().getSimpleName(), responseEntity, type, endpoint, endTime - startTime);
            return responseEntity;
        } catch (RestClientException e) {
            logException(logContext, e, body == null ? null : body.getClass().getName(), endpoint, type);
            throw new WsApiException("Failed to call rest template exchange method", e);
        } catch (InvalidMediaTypeException e) {
            logException(logContext, e, body == null ? null : body.getClass().getName(), endpoint, type);
            throw new WsApiException("Failed to parse Http headers, request headers should be a viable MediaType", e);
        } catch (Exception e) {
            logException(logContext, e, body == null ? null : body.getClass().getName(), endpoint, type);
            throw new WsApiException(e);
        }
    }


    /**
     * write an entry to the API 2 log, and to write the exception
     *
     * @param logContext the context of the relevant log (if provided)
     * @param e          the exception thrown (including INFO  Exceptions)
     * @param apiName    the name of the api that we have tried to call
     * @param endpoint   the uri of the call
     * @param type       http type of the relevant call
     */
    private void logException(String logContext, Exception e, String apiName, String endpoint, HttpMethod type) {
        HttpStatus responseCode = null;
        if (e instanceof HttpStatusCodeException) {
            HttpStatusCodeException httpStatusCodeException = (HttpStatusCodeException) e;
            responseCode = httpStatusCodeException.getStatusCode();
        }

        long endTime = System.currentTimeMillis();
        // The duration is now minus now, close to zero, because the start time is not passed in.
        logCall(logContext, apiName, responseCode, type, endpoint, endTime - System.currentTimeMillis(), e.getMessage());

        logger.warn("API 2.0 - performRequest - End with Error", e);
    }


    /**
     * write an entry to the API 2 log
     *
     * @param logContext the context of the relevant log (if provided)
     * @param apiName    the name of the api that we have tried to call
     * @param response   the response of the call, its status code is logged
     * @param type       http type of the relevant call
     * @param uri        the uri of the call
     * @param duration   the time took for the round trip
     */
    private void logCall(String logContext, String apiName, ResponseEntity response, HttpMethod type, String uri, long duration) {
        HttpStatus responseCode = response == null ? null : response.getStatusCode();
        logCall(logContext, apiName, responseCode, type, uri, duration, null);
    }

    /**
     * write an entry to the API 2 log
     *
     * @param logContext   the context of the relevant log (if provided)
     * @param apiName      the name of the api that we have tried to call
     * @param responseCode the http response code returned by the api in case of  a non exception status
     * @param type         http type of the relevant call
     * @param uri          the uri of the call
     * @param durationMs   the time took for the round trip
     * @param error        any exception thrown
     */
    private void logCall(String logContext, String apiName, HttpStatus responseCode, HttpMethod type, String uri, long durationMs, String error) {

        if (!extendedLogging) {
            return;
        }

        String logMessage = String.format("%sMend API V2 call [API_NAME=%s;RESPONSE_CODE=%s;REQUEST_TYPE=%s;TIME_TAKEN_MS=%s;REQUEST_URL=%s]",
                StringUtils.isEmpty(logContext) ? "" : "[CTX=" + logContext + "] ",
                apiName,
                responseCode == null ? -1 : responseCode.value(),
                type,
                durationMs,
                uri
        );

        if (error != null) {
            logMessage += ", error: " + error;
        }

        // A 404 with an error is logged at info, because a missing resource can be an expected
        // result.
        if (error != null && responseCode != HttpStatus.NOT_FOUND) {
            logger.warn(logMessage);
        } else {
            logger.info(logMessage);
        }
    }


    /**
     * Adds/Overrides the common headers for the requests
     *
     * @param headers map of headers to be attached to the request
     * @return HttpHeaders
     */
    private HttpHeaders populateHeaders(Map<String, String> headers) {
        HttpHeaders httpHeaders = new HttpHeaders();
        httpHeaders.setContentType(MediaType.APPLICATION_JSON);
        if (headers != null) {
            for (Map.Entry<String, String> header : headers.entrySet()) {
                httpHeaders.set(header.getKey(), header.getValue());
            }
        }
        return httpHeaders;
    }

    /**
     * Create a rest template
     *
     * @param proxy          (optional)  proxy the requests of the rest template go through
     * @param connectTimeout (optional)
     * @param readTimeout    (optional)
     * @return rest template
     */
    private RestTemplate createRestTemplate(WsProxy proxy, int connectTimeout, int readTimeout) {

        ClientHttpRequestFactory factory;
        if (proxy != null) {
            HttpComponentsClientHttpRequestFactory proxyFactory = getClientHttpRequestProxyFactory(connectTimeout, proxy);
            proxyFactory.setReadTimeout(readTimeout);
            factory = proxyFactory;
        } else {
            factory = getClientHttpRequestFactory(connectTimeout, readTimeout);
        }

        RestTemplate restTemplate = new RestTemplate(factory);

        DefaultUriBuilderFactory defaultUriBuilderFactory = new DefaultUriBuilderFactory();
        // No encoding, so path and query strings must already be encoded by the caller, or they
        // are sent as they are.
        defaultUriBuilderFactory.setEncodingMode(DefaultUriBuilderFactory.EncodingMode.NONE);

        restTemplate.setUriTemplateHandler(defaultUriBuilderFactory);

        for (int i = 0; i < restTemplate.getMessageConverters().size(); i++) {
            HttpMessageConverter<?> httpMessageConverter = restTemplate.getMessageConverters().get(i);
            if (httpMessageConverter instanceof MappingJackson2HttpMessageConverter) {
                ((MappingJackson2HttpMessageConverter) httpMessageConverter).setSupportedMediaTypes(
                        Collections.singletonList(MediaType.ALL));
                // modify the json object mapper
                ObjectMapper objectMapper = ((MappingJackson2HttpMessageConverter) httpMessageConverter).getObjectMapper();
                objectMapper.configure(SerializationFeature.FAIL_ON_EMPTY_BEANS, false);
                objectMapper.configure(DeserializationFeature.FAIL_ON_INVALID_SUBTYPE, false);
                // Lenient parsing: unknown fields and subtypes are ignored, unknown enum values
                // become null, and a single value is accepted where an array is expected.
                objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
                objectMapper.configure(DeserializationFeature.READ_UNKNOWN_ENUM_VALUES_AS_NULL, true);
                objectMapper.configure(DeserializationFeature.ACCEPT_SINGLE_VALUE_AS_ARRAY, true);
                objectMapper.configure(DeserializationFeature.WRAP_EXCEPTIONS, true);
            }
        }

        return restTemplate;
    }


    private HttpComponentsClientHttpRequestFactory getClientHttpRequestProxyFactory(int connectTimeout, WsProxy proxy) {
        HttpComponentsClientHttpRequestFactory factory = new HttpComponentsClientHttpRequestFactory();

        BasicCredentialsProvider credentialsProvider = new BasicCredentialsProvider();
        credentialsProvider.setCredentials(
                new AuthScope(proxy.getProxyHost(), proxy.getProxyPort()),
                new UsernamePasswordCredentials(
                        proxy.getProxyUser(),
                        proxy.getProxyPass()));

        HttpHost proxyHost = new HttpHost(proxy.getProxyHost(), proxy.getProxyPort());

        HttpClientBuilder clientBuilder = HttpClientBuilder.create();
        clientBuilder
                .setProxy(proxyHost)
                .setDefaultCredentialsProvider(credentialsProvider);

        CloseableHttpClient httpClient = clientBuilder.build();

        factory.setHttpClient(httpClient);
        // The proxy factory sets only the connect timeout; the read timeout is set by the caller.
        factory.setConnectTimeout(connectTimeout);

        return factory;
    }

    /**
     * @param connectTimeout (optional)
     * @param readTimeout    (optional)
     * @return the http factory
     */
    private ClientHttpRequestFactory getClientHttpRequestFactory(int connectTimeout, int readTimeout) {
        SimpleClientHttpRequestFactory simpleClientHttpRequestFactory = new SimpleClientHttpRequestFactory();
        simpleClientHttpRequestFactory.setConnectTimeout(connectTimeout);
        simpleClientHttpRequestFactory.setReadTimeout(readTimeout);
        // Buffering lets the response body be read more than once.
        return new BufferingClientHttpRequestFactory(simpleClientHttpRequestFactory);
    }

    private String getRestTemplateKey(WsProxy proxy) {
        // Two proxies on the same host with different ports or credentials share one template.
        return proxy == null ? "" : proxy.getProxyHost();
    }
}
