/*
 * Jackson binding for an npm lockfile; unknown keys are skipped, and rootPath is excluded from
 * JSON, so only code ever sets it.
 */
package org.lorlerix.agent.dependency.resolver.js.npm.dto;

import java.util.LinkedHashMap;
import java.util.Map;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import lombok.Getter;
import lombok.Setter;

/**
 * package-lock.json / npm-shrinkwrap.json: "dependencies" (lockfile v1, v2) and "packages" (v2, v3).
 */
@Getter
@Setter
@JsonIgnoreProperties(ignoreUnknown = true)
public class NpmLockJson {

    private String name;
    private String version;
    private int lockfileVersion;
    /**
     * Starts empty, so a lockfile without this key still gives a map to iterate.
     */
    private Map<String, PackageLockDependency> dependencies = new LinkedHashMap<>();
    private Map<String, PackageLockPackage> packages;
    @JsonIgnore
    private String rootPath;
}
