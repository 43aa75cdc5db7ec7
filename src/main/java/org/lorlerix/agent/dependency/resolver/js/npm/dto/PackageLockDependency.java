package org.lorlerix.agent.dependency.resolver.js.npm.dto;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import lombok.Getter;
import lombok.Setter;

/**
 * An entry of "dependencies" in a lockfile v1 (v2 converts "packages" to these), with the place
 * NpmLockCollector gives it in the tree.
 */
@Getter
@Setter
@JsonIgnoreProperties(ignoreUnknown = true)
public class PackageLockDependency {

    private String name;
    private String version;
    private Map<String, String> requires = new HashMap<>();
    private boolean dev;
    private boolean optional;
    private boolean link;
    private Map<String, PackageLockDependency> dependencies = new LinkedHashMap<>();
    /**
     * Set by the collector while building the tree, never by Jackson. lockFileParent points back
     * up the tree, so serializing it would loop.
     */
    @JsonIgnore
    private String relativePath;
    @JsonIgnore
    private PackageLockDependency lockFileParent;

    /**
     * Lombok names the boolean getter isDev; this adds getDev beside it.
     */
    public boolean getDev() {
        return dev;
    }

    /**
     * A JSON null reads as a new empty map, so puts into it are not kept.
     */
    public Map<String, String> getRequires() {
        return requires == null ? new HashMap<>() : requires;
    }
}
