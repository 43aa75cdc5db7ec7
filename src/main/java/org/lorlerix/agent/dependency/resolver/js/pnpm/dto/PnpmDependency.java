/*
 * Describes one entry of a pnpm lock file's packages section: name, version, dev and optional
 * flags, and child maps from dependencies and optionalDependencies, each mapping a child name to a
 * string. sysPath and childrenSet have no JsonProperty annotation and are set through their own
 * setters. The four-argument constructor builds an entry directly with both flags false.
 */
package org.lorlerix.agent.dependency.resolver.js.pnpm.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

@JsonIgnoreProperties(ignoreUnknown = true)
public class PnpmDependency {
    @JsonProperty("dependencies")
    Map<String, String> children;
    @JsonProperty("dev")
    boolean dev;
    @JsonProperty("optional")
    boolean optional;
    @JsonProperty("name")
    String name;
    @JsonProperty("version")
    String version;
    String sysPath;
    Set<String> childrenSet;
    @JsonProperty("optionalDependencies")
    private Map<String, String> optionalChildren;

    public PnpmDependency() {
    }

    public PnpmDependency(String name, String version, String sysPath, Map<String, String> childs) {
        this.name = name;
        this.version = version;
        this.sysPath = sysPath;
        this.children = childs;
        this.dev = false;
        this.optional = false;
    }

    /**
     * Returns the live map when present; a missing map yields a new empty map on each call, so
     * writes to it are not kept.
     */
    public Map<String, String> getChildren() {
        return children == null ? new HashMap<>() : children;
    }

    public Map<String, String> getOptionalChildren() {
        return optionalChildren == null ? new HashMap<>() : optionalChildren;
    }

    /**
     * Merges regular and optional children into a new map, and the optional value wins on a shared
     * name: children {a: 1.0.0} and optional {a: 2.0.0, b: 1.0.0} give {a: 2.0.0, b: 1.0.0}.
     */
    public Map<String, String> getAllChildren() {
        Map<String, String> allChildren = new HashMap<>(this.getChildren());
        allChildren.putAll(this.getOptionalChildren());
        return allChildren;
    }

    public boolean isDevDependency() {
        return dev;
    }

    public boolean isOptionalDependency() {
        return optional;
    }

    public void setSysPath(String sysPath) {
        this.sysPath = sysPath;
    }

    public void setChildrenSet(Set<String> childrenSet) {
        this.childrenSet = childrenSet;
    }

    public Set<String> getChildrenSet() {
        return this.childrenSet;
    }

    public String getSysPath() {
        return sysPath;
    }

    public String getVersion() {
        return version;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public void setDev(boolean dev) {
        this.dev = dev;
    }

    public void setOptional(boolean optional) {
        this.optional = optional;
    }
}
