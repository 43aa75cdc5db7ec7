package org.lorlerix.reports.sarif.model.sarif;

import lombok.Getter;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A SARIF fix: what to do, and the file it applies to.
 */
@Getter
public class SarifFix {

    private final SarifText description;
    private final List<Map<String, Object>> artifactChanges;

    public SarifFix(String text, String location) {
        this.description = new SarifText(text);
        Map<String, Object> change = new LinkedHashMap<>();
        change.put("artifactLocation", Collections.singletonMap("uri", location));
        change.put("replacements", Collections.emptyList());
        this.artifactChanges = Collections.singletonList(change);
    }
}
