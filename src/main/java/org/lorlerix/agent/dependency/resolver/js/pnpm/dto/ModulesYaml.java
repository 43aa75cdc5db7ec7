/*
 * Reads virtualStoreDir and registries from pnpm modules metadata and returns an empty string or a
 * fresh default Registries when either key is absent, so neither getter returns null.
 */
package org.lorlerix.agent.dependency.resolver.js.pnpm.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ModulesYaml {
    @JsonProperty("virtualStoreDir")
    private String virtualStoreDir;

    @JsonProperty("registries")
    private Registries registries;

    public String getVirtualStoreDir() {
        return this.virtualStoreDir != null ? this.virtualStoreDir : "";
    }

    public Registries getRegistries() {
        return this.registries != null ? this.registries : new Registries();
    }
}
