package org.lorlerix.agent.dependency.resolver.python.model.poetry;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.Map;

import lombok.Data;

/**
 * The [tool.poetry] table of a pyproject.toml; group holds the [tool.poetry.group.*] tables.
 */
@Data
@JsonIgnoreProperties(ignoreUnknown = true)
public class PPTPoetry {

    /**
     * Keyed by group name. Each value is that group's table as parsed.
     */
    private Map<String, Object> group;
}
