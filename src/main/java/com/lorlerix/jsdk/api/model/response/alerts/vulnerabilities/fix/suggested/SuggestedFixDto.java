package com.lorlerix.jsdk.api.model.response.alerts.vulnerabilities.fix.suggested;

import lombok.Data;

/**
 * A fix suggested for a vulnerability of one of the project's libraries.
 */
@Data
public class SuggestedFixDto {
    private String vulnerabilityName;
    private String libraryName;
    private String fixResolution;
}
