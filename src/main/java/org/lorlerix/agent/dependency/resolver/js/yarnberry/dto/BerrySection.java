/*
 * Jackson binding for one section of a Yarn Berry lock; unknown keys are dropped.
 */
package org.lorlerix.agent.dependency.resolver.js.yarnberry.dto;

import java.util.HashMap;
import java.util.Map;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import lombok.Getter;
import lombok.Setter;

/**
 * The body of a Yarn Berry lock section; the maps are empty, not null, when absent.
 */
@Getter
@Setter
@JsonIgnoreProperties(ignoreUnknown = true)
public class BerrySection {

    private String version;
    private String resolution;
    private String checksum;
    private Map<String, String> dependencies = new HashMap<>();
    private Map<String, Map<String, String>> dependenciesMeta = new HashMap<>();

    /**
     * A JSON null replaces the initial map, so this returns a fresh empty map instead, and writes
     * to that map are not kept.
     */
    public Map<String, String> getDependencies() {
        return dependencies == null ? new HashMap<>() : dependencies;
    }

    /**
     * Same null handling as getDependencies.
     */
    public Map<String, Map<String, String>> getDependenciesMeta() {
        return dependenciesMeta == null ? new HashMap<>() : dependenciesMeta;
    }
}
