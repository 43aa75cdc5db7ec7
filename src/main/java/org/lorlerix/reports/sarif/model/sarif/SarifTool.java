package org.lorlerix.reports.sarif.model.sarif;

import lombok.Getter;
import lombok.Setter;

/**
 * Part of a SARIF 2.1.0 log, written as JSON.
 */
@Getter
@Setter
public class SarifTool {

    /**
     * Holds the tool's name, rules and properties.
     */
    private SarifDriver driver;
}
