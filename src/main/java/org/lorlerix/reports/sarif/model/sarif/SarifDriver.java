package org.lorlerix.reports.sarif.model.sarif;

import lombok.Getter;
import lombok.Setter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Part of a SARIF 2.1.0 log, written as JSON.
 */
@Getter
@Setter
public class SarifDriver {

    private String name;
    /**
     * The tool's property bag. It starts empty, so callers can add to it without a null check.
     */
    private Map<String, Object> properties = new HashMap<>();
    private List<SarifRule> rules = new ArrayList<>();
}
