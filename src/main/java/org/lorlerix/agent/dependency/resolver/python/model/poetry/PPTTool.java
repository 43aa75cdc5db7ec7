package org.lorlerix.agent.dependency.resolver.python.model.poetry;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Map;

import lombok.Data;

/**
 * The [tool] table of a pyproject.toml: [tool.poetry] and the in-tree build hooks.
 */
@Data
@JsonIgnoreProperties(ignoreUnknown = true)
public class PPTTool {

    private PPTPoetry poetry;

    /**
     * The TOML key holds dashes, which a Java field name cannot. Null when the table is missing.
     */
    @JsonProperty("in-tree-hooks")
    private Map<String, Object> inTreeHooks;
}
