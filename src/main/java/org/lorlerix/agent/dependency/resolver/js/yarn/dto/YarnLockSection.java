package org.lorlerix.agent.dependency.resolver.js.yarn.dto;

import java.util.HashMap;
import java.util.Map;

import lombok.Getter;
import lombok.Setter;

/**
 * The body of a yarn.lock (v1) section: the resolved version, where it came from and what it needs.
 */
@Getter
@Setter
public class YarnLockSection {

    /**
     * Must be set: parseYarn1Lock rejects the lock when any section lacks it.
     */
    private String version;
    private String resolved;
    private String integrity;
    /**
     * These maps start empty and the parser fills them in place.
     */
    private Map<String, String> dependencies = new HashMap<>();
    private Map<String, String> optionalDependencies = new HashMap<>();
}
