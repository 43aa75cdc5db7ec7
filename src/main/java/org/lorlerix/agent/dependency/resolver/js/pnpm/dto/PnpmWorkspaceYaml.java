/*
 * Reads the packages list of a pnpm workspace file; the list starts empty, so an absent key yields
 * an empty list rather than null.
 */
package org.lorlerix.agent.dependency.resolver.js.pnpm.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class PnpmWorkspaceYaml {
    public List<String> getPackages() {
        return packages;
    }

    @JsonProperty("packages")
    private List<String> packages = new ArrayList<>();
}
