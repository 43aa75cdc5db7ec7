package org.lorlerix.reports.sarif.model.sarif;

import lombok.Getter;

import java.util.Collections;
import java.util.Map;

/**
 * A fix: what to do, and the file it applies to. Without a region to replace it is no SARIF fix
 * (whose artifact changes need one), so a result keeps it in its property bag.
 */
@Getter
public class SarifFix {

    private final SarifText description;
    private final Map<String, String> artifactLocation;

    public SarifFix(String text, String location) {
        this.description = new SarifText(text);
        // The map has one key, "uri", and is immutable, so the location is fixed at construction.
        this.artifactLocation = Collections.singletonMap("uri", location);
    }
}
