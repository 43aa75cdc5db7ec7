package com.lorlerix.jsdk.api.utils;

import lombok.AllArgsConstructor;
import lombok.Getter;

/**
 * Proxy host, port and credentials the API clients route their calls through.
 */
@Getter
@AllArgsConstructor
public class WsProxy {
    private String proxyHost;
    private int proxyPort;
    /**
     * RestCaller limits these credentials to proxyHost and proxyPort.
     */
    private String proxyUser;
    private String proxyPass;
}
