/*
 * Holds the direct dependency maps of a pnpm lock document or importer, namely dependencies,
 * devDependencies and optionalDependencies, each mapping a package name to a string. Getters never
 * return null.
 */
package org.lorlerix.agent.dependency.resolver.js.pnpm.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.HashMap;
import java.util.Map;

@JsonIgnoreProperties(ignoreUnknown = true)
public class PnpmLockDirectDeps {
    @JsonProperty("dependencies")
    private Map<String, String> directDeps;

    @JsonProperty("devDependencies")
    private Map<String, String> directDevDeps;

    @JsonProperty("optionalDependencies")
    private Map<String, String> optionalDependencies;

    /**
     * Merge order sets precedence on a shared name: dev overrides production, and optional
     * overrides both. So {x: 1} in dependencies and {x: 2} in devDependencies give x: 2.
     */
    public Map<String, String> getAllDirect() {
        Map<String, String> allDirects = new HashMap<>(this.getDirectDeps());
        allDirects.putAll(this.getDirectDevDeps());
        allDirects.putAll(this.getOptionalDependencies());
        return allDirects;
    }

    public Map<String, String> getDirectDeps() {
        return directDeps == null ? new HashMap<>() : directDeps;
    }

    public Map<String, String> getDirectDevDeps() {
        return directDevDeps == null ? new HashMap<>() : directDevDeps;
    }

    public Map<String, String> getOptionalDependencies() {
        return optionalDependencies == null ? new HashMap<>() : optionalDependencies;
    }
}
