/*
 * Maps one node of the JSON tree printed by swift package show-dependencies. Nested dependencies
 * use the same type, so the whole tree parses recursively.
 */
package org.lorlerix.agent.dependency.resolver.swift.dto;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.ArrayList;
import java.util.List;

import lombok.Data;

/**
 * A package of `swift package show-dependencies --format json`, with the packages it depends on.
 */
@Data
@JsonIgnoreProperties(ignoreUnknown = true)
public class SwiftShowDependencies {

    private String identity;
    private String name;
    private String url;
    private String version;
    private String path;
    private List<SwiftShowDependencies> dependencies = new ArrayList<>();
    /**
     * Never read from JSON, so it stays null after parsing until code sets it.
     */
    @JsonIgnore
    private String manifestFilePath;

    @JsonIgnore
    public String getUniqueID() {
        return identity;
    }

    public boolean hasDependencies() {
        // A null list, as an explicit JSON null would leave, counts as having no dependencies.
        return dependencies != null && !dependencies.isEmpty();
    }
}
