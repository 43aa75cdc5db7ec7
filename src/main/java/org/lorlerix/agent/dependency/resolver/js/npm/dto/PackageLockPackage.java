/*
 * Jackson binding for one "packages" entry of a v2/v3 lockfile; unknown keys are dropped. Unlike
 * the other DTOs its four dependency maps have no initial value, so each is null when its key is
 * absent.
 */
package org.lorlerix.agent.dependency.resolver.js.npm.dto;

import java.util.Map;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import lombok.Getter;
import lombok.Setter;

/**
 * An entry of "packages" in a lockfile v2/v3, keyed by its folder ("node_modules/a").
 */
@Getter
@Setter
@JsonIgnoreProperties(ignoreUnknown = true)
public class PackageLockPackage {

    private String name;
    private String version;
    private String resolved;
    private boolean link;
    private boolean dev;
    private boolean optional;
    private Map<String, String> dependencies;
    private Map<String, String> devDependencies;
    private Map<String, String> optionalDependencies;
    private Map<String, String> peerDependencies;
}
