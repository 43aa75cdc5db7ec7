/*
 * Generic envelope pairing a typed payload in retVal with a status code, message, support token
 * and extra key-value data.
 */
package com.lorlerix.jsdk.api.model.API2.response.common;

import lombok.Data;

import java.util.Map;

@Data
public class Api2ResponseWrapper<T> {
    /**
     * Status values for generalErrorCode; a new wrapper's int code defaults to 0, which equals OK.
     */
    public static final int ERROR = -1;
    public static final int OK = 0;
    private Map<String,Object> additionalData;
    private T retVal;
    private int generalErrorCode;
    private String generalErrorMsg;
    private String supportToken;
}
