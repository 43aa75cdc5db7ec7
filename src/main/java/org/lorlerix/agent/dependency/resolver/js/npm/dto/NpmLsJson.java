/*
 * Jackson binding for one node of npm ls output, nested through dependencies into a tree keyed by
 * package name. Older field names with a leading underscore are read into the same fields through
 * aliases.
 */
package org.lorlerix.agent.dependency.resolver.js.npm.dto;

import java.util.LinkedHashMap;
import java.util.Map;

import com.fasterxml.jackson.annotation.JsonAlias;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import lombok.Getter;
import lombok.Setter;

/**
 * One node of the 'npm ls --json --long' output.
 */
@Getter
@Setter
@JsonIgnoreProperties(ignoreUnknown = true)
public class NpmLsJson {

    private String name;
    private String version;
    private String path;
    @JsonAlias("_resolved")
    private String resolved;
    @JsonAlias("_shasum")
    private String sha1;
    /**
     * Kept as Object, so any JSON shape, whether boolean, object or string, binds without a type
     * error.
     */
    private Object peerMissing;
    private boolean missing;
    private boolean optional;
    private Map<String, NpmLsJson> dependencies = new LinkedHashMap<>();

    /**
     * A JSON null replaces the initial map, so this returns a fresh empty map instead, and writes
     * to that map are not kept.
     */
    public Map<String, NpmLsJson> getDependencies() {
        return dependencies == null ? new LinkedHashMap<>() : dependencies;
    }

    public boolean nameVersionAreNull() {
        return name == null || version == null;
    }

    /**
     * True for '{}', what 'npm ls' prints for a folder without a package.json.
     */
    public boolean isEmptyObject() {
        // Goes through getDependencies so that a null map counts as empty.
        return name == null && version == null && path == null && getDependencies().isEmpty();
    }
}
