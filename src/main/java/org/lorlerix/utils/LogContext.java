package org.lorlerix.utils;

import java.util.UUID;

/**
 * The id of this scan, put in front of its log lines.
 */
public class LogContext {

    /**
     * Made once per JVM, so every log line of a run shares one id.
     */
    private static final String SCAN_CTX = UUID.randomUUID().toString();

    private LogContext() {
    }

    public static String getScanCtx() {
        return SCAN_CTX;
    }
}
