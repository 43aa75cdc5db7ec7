/*
 * Holds the default entry of a registries map, read from key default; when it is absent, the
 * getter returns the public npm registry address instead.
 */
package org.lorlerix.agent.dependency.resolver.js.pnpm.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Registries {
    @JsonProperty("default")
    private String defaultRegistry;

    public String getDefaultRegistry() {
        return this.defaultRegistry != null ? this.defaultRegistry : "https://registry.npmjs.org/";
    }
}
