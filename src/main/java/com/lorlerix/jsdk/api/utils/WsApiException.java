package com.lorlerix.jsdk.api.utils;

/**
 * Checked exception for every failure of an API call: a bad request, a transport error or a
 * non-2xx answer.
 */
public class WsApiException extends Exception {

    public WsApiException(String message) {
        super(message);
    }

    public WsApiException(String message, Throwable cause) {
        super(message, cause);
    }

    /**
     * Takes the cause's toString as its message, as Exception(Throwable) does.
     */
    public WsApiException(Throwable cause) {
        super(cause);
    }
}
