package org.lorlerix.config.scan.config;

import lombok.AllArgsConstructor;
import lombok.Getter;

/**
 * How results are sent: the server's URL, whether the run is offline, and the usage-analysis
 * offline setting.
 */
@Getter
@AllArgsConstructor
public class SenderConfiguration {

    /**
     * Built from wss.url, the offline flag and euaOffline.
     */
    private final String serviceUrl;
    private final boolean offline;
    private final String euaOffline;
}
