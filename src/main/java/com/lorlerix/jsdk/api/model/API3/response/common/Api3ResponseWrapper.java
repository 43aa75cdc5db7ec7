package com.lorlerix.jsdk.api.model.API3.response.common;

import lombok.Data;

import java.util.Map;

/**
 * The envelope of every API 3.0 answer; additionalData.paging.next tells whether more pages follow.
 */
@Data
public class Api3ResponseWrapper<T> {
    /**
     * Holds a list or a single object, depending on the request's getResponseType.
     */
    private T response;
    private Map<String, Object> additionalData;
}
