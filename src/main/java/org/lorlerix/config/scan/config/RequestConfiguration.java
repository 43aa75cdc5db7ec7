package org.lorlerix.config.scan.config;

import lombok.AllArgsConstructor;
import lombok.Getter;

/**
 * Who the scan reports to: the organization's API key, the user's key, the product and project.
 */
@Getter
@AllArgsConstructor
public class RequestConfiguration {

    /**
     * Built from the "apiKey" setting.
     */
    private final String apiToken;
    private final String userKey;
    private final String productName;
    private final String projectName;
}
