package org.lorlerix.agent.dependency.resolver.nuget.model.assets;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.Map;

import lombok.Data;

/**
 * One package of a target framework in project.assets.json; the file maps are keyed by the path
 * inside the package.
 */
@Data
@JsonIgnoreProperties(ignoreUnknown = true)
public class AssetsTarget {

    private String type;
    /**
     * Package id to the version range it asks for. Null, not empty, when the entry has no such
     * key; the file maps behave the same.
     */
    private Map<String, String> dependencies;
    private Map<String, Object> compile;
    private Map<String, Object> runtime;
    private Map<String, Object> resource;
    private Map<String, Object> runtimeTargets;
}
