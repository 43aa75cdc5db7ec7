package org.lorlerix.agent.client;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import org.lorlerix.agent.api.dispatch.JwtAccessTokenRequest;
import org.lorlerix.agent.api.dispatch.JwtAccessTokenResult;
import org.lorlerix.utils.logger.LoggerFactory;
import org.slf4j.Logger;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * The agent's client of the server: each call is one JSON request, the request's fields plus
 * "requestType", posted to the server's agent URL (wss.url). The server answers the result as
 * JSON, or an error status with {"errorCode", "errorMessage"}.
 */
public class WssServiceClientImpl implements WssServiceClient {

    public static final String DEFAULT_SERVICE_URL = "https://saas.example/agent";
    public static final String REQUEST_TYPE = "requestType";
    /**
     * Applies to connecting and to reading separately, 60 000 ms each.
     */
    private static final int TIMEOUT_MS = 60 * 1000;

    private static final Logger logger = LoggerFactory.getLogger(WssServiceClientImpl.class);

    private final String serviceUrl;
    private final Gson gson = new Gson();

    public WssServiceClientImpl() {
        this(DEFAULT_SERVICE_URL);
    }

    public WssServiceClientImpl(String serviceUrl) {
        this.serviceUrl = serviceUrl;
    }

    public String getServiceUrl() {
        return serviceUrl;
    }

    @Override
    public JwtAccessTokenResult jwtAccessToken(JwtAccessTokenRequest request) throws WssServiceException {
        return call("JWT_ACCESS_TOKEN", request, JwtAccessTokenResult.class);
    }

    /**
     * Posts the request with its type and reads the answer as the result type.
     */
    <T> T call(String requestType, Object request, Class<T> resultType) throws WssServiceException {
        // The request must serialize to a JSON object. A null request or a bare value throws
        // IllegalStateException here, before anything is sent.
        JsonObject body = gson.toJsonTree(request).getAsJsonObject();
        // Added after serialization, so it overwrites any request field named "requestType".
        body.addProperty(REQUEST_TYPE, requestType);
        String answer;
        int status;
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(serviceUrl).openConnection();
            connection.setRequestMethod("POST");
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            // Closing the stream finishes the body before the status is read.
            try (OutputStream out = connection.getOutputStream()) {
                out.write(gson.toJson(body).getBytes(StandardCharsets.UTF_8));
            }
            status = connection.getResponseCode();
            // For 400 and above the body is on the error stream; getInputStream would throw
            // instead. The error stream can be null, which gives an empty answer.
            try (InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream()) {
                answer = in == null ? "" : read(in);
            }
        } catch (IOException e) {
            // Connect, timeout and I/O failures all become WssServiceException, with the cause
            // kept.
            throw new WssServiceException("Failed to send the " + requestType + " request to " + serviceUrl + ": " + e.getMessage(), e);
        }
        logger.debug("{} request answered with status {}", requestType, status);
        if (status >= 400) {
            String message = "HTTP " + status;
            try {
                // An empty answer parses to null, so the message stays "HTTP <status>".
                JsonObject error = gson.fromJson(answer, JsonObject.class);
                JsonElement errorMessage = error == null ? null : error.get("errorMessage");
                if (errorMessage != null) {
                    // A non-string errorMessage throws here and is caught, leaving the status as
                    // the message.
                    message = errorMessage.getAsString();
                }
            } catch (RuntimeException e) {
                // not a JSON answer: the status tells
            }
            throw new WssServiceException("Server error: " + message);
        }
        // An empty success body gives null.
        return gson.fromJson(answer, resultType);
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
        // Decoded only after all bytes are read, so a multi-byte character split across two reads
        // stays whole.
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }
}
