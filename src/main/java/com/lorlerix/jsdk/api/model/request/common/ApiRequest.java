package com.lorlerix.jsdk.api.model.request.common;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.fasterxml.jackson.databind.ser.std.ToStringSerializer;
import com.lorlerix.jsdk.api.model.response.common.ApiResponse;
import lombok.Getter;
import lombok.Setter;

import java.util.HashMap;
import java.util.Map;

/**
 * Base of the API V1 requests. The body sent is the request's fields plus requestType (its wire
 * name), orgToken and userKey; headers and timeout only shape the HTTP call.
 */
@Getter
@Setter
public abstract class ApiRequest {

    /**
     * Written with toString, so the body carries the wire name rather than a serialized object.
     */
    @JsonSerialize(using = ToStringSerializer.class)
    private final ApiRequestType requestType;

    private String userKey;

    /**
     * Held as apiKey but sent under the key orgToken.
     */
    @JsonProperty("orgToken")
    private String apiKey;

    /**
     * The field is final but the map is mutable: callers add entries, and RestCaller copies them
     * onto the call.
     */
    @JsonIgnore
    private final Map<String, String> headers = new HashMap<>();

    /**
     * Milliseconds for both connect and read; the default of 0 means no timeout.
     */
    @JsonIgnore
    private int timeout;

    protected ApiRequest(ApiRequestType requestType) {
        this.requestType = requestType;
    }

    /**
     * The class the answer is read into.
     */
    public abstract Class<? extends ApiResponse> responseClassType();
}
