/*
 * Builds the location of a SARIF result: the one-argument form points only at a file, and the
 * three-argument form adds the library as a module logical location with a message.
 */
package org.lorlerix.reports.sarif.model.sarif;

import lombok.Getter;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A SARIF location: the file (uri), and for a library its name and language.
 */
@Getter
public class SarifLocation {

    private final Map<String, Object> physicalLocation = new LinkedHashMap<>();
    private List<Map<String, String>> logicalLocations;
    private SarifText message;

    public SarifLocation(String uri) {
        physicalLocation.put("artifactLocation", Collections.singletonMap("uri", uri));
    }

    public SarifLocation(String uri, String language, String name) {
        this(uri);
        Map<String, String> library = new LinkedHashMap<>();
        library.put("name", name);
        library.put("kind", "module");
        logicalLocations = Collections.singletonList(library);
        // With name foo-1.2.jar and language Java, the message reads foo-1.2.jar (Java).
        message = new SarifText(name + " (" + language + ")");
    }
}
