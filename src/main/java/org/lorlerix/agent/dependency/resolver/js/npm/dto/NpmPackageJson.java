/*
 * Jackson binding for a package.json, with unknown keys ignored. "workspaces" goes through
 * WorkspaceDeserializer, so the array form and the object form both end up as a list of globs.
 */
package org.lorlerix.agent.dependency.resolver.js.npm.dto;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import lombok.Getter;
import lombok.Setter;

/**
 * A package.json; the dependency maps are empty, not null, when absent.
 */
@Getter
@Setter
@JsonIgnoreProperties(ignoreUnknown = true)
public class NpmPackageJson {

    private String name;
    private String version;
    private String resolved;
    /**
     * scripts and workspaces stay null when absent, unlike the dependency maps below.
     */
    private Map<String, String> scripts;
    private Map<String, String> dependencies = new HashMap<>();
    private Map<String, String> devDependencies = new HashMap<>();
    private Map<String, String> optionalDependencies = new HashMap<>();
    private Map<String, String> peerDependencies = new HashMap<>();
    private Map<String, String> resolutions = new HashMap<>();
    @JsonDeserialize(using = WorkspaceDeserializer.class)
    private List<String> workspaces;

    /**
     * An installed package needs both a name and a version.
     */
    public boolean isValid() {
        // Blank counts as missing, so a name made only of spaces fails the check just as a null
        // one does.
        return StringUtils.isNotBlank(name) && StringUtils.isNotBlank(version);
    }
}
