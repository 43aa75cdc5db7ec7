/*
 * Maps the parts of a parsed pyproject.toml that this code reads: the [tool] table, and
 * [build-system] as a raw map. Other tables are skipped.
 */
package org.lorlerix.agent.dependency.resolver.python.model.poetry;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Map;

import lombok.Data;

/**
 * The [tool] and [build-system] tables of a pyproject.toml.
 */
@Data
@JsonIgnoreProperties(ignoreUnknown = true)
public class PyProjectToml {

    private PPTTool tool;

    @JsonProperty("build-system")
    private Map<String, Object> buildSystem;
}
