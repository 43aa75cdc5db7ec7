/*
 * Maps a whole pnpm lock document: the inherited top-level direct dependency maps, importers keyed
 * by project path with their own direct dependencies, and packages keyed by lock key with one
 * PnpmDependency each. Missing sections read as empty maps.
 */
package org.lorlerix.agent.dependency.resolver.js.pnpm.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.HashMap;
import java.util.Map;

@JsonIgnoreProperties(ignoreUnknown = true)
public class PnpmLockYaml extends PnpmLockDirectDeps {
    @JsonProperty("importers")
    private Map<String, PnpmLockDirectDeps> workspaces;

    @JsonProperty("packages")
    private Map<String, PnpmDependency> dep2Children;

    public Map<String, PnpmLockDirectDeps> getWorkspaces() {
        return workspaces == null ? new HashMap<>() : workspaces;
    }

    public Map<String, PnpmDependency> getDep2Children() {
        return dep2Children == null ? new HashMap<>() : dep2Children;
    }
}
