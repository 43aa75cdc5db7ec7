package org.lorlerix.agent.dependency.resolver.swift.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

import lombok.Data;

/**
 * Package.resolved: version 1 keeps its pins under "object", versions 2 and 3 at the top.
 */
@Data
@JsonIgnoreProperties(ignoreUnknown = true)
public class SwiftResolved {

    private List<SwiftResolvedPin> pins = new ArrayList<>();

    /**
     * Jackson calls this for the "object" key of version 1, which lifts the nested pins to the
     * top. Versions 2 and 3 set pins directly.
     */
    @JsonProperty("object")
    public void setObject(SwiftResolved object) {
        this.pins = object.getPins();
    }
}
