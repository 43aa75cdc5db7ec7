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
public class SarifResult {

    private String ruleId;
    private Integer ruleIndex;
    private SarifText message;
    /**
     * This is a primitive, so a result with no rank set holds 0.
     */
    private float rank;
    private Map<String, Object> properties = new HashMap<>();
    private List<SarifLocation> locations = new ArrayList<>();
    private List<SarifLocation> relatedLocations = new ArrayList<>();

    /** The fixes, in the property bag (see SarifFix). */
    @SuppressWarnings("unchecked")
    public List<SarifFix> getFixes() {
        // The list is created on the first call and stored in properties, so fixes added to it are
        // kept. A value under "fixes" that is not a List throws ClassCastException.
        return (List<SarifFix>) properties.computeIfAbsent("fixes", k -> new ArrayList<SarifFix>());
    }
}
