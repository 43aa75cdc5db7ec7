/*
 * Mutable per-project state shared by the sbt utilities. The constructor creates every collection,
 * so callers add entries without null checks; Lombok generates the accessors. steps records
 * completed stage names such as "info" and "deps", and res maps result keys to messages.
 */
package org.lorlerix.agent.dependency.resolver.sbt.New.model;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import lombok.Data;
import org.lorlerix.agent.api.model.DependencyInfo;

@Data
public class SbtProj {

    private String id;
    private String dir;
    private String bom;
    private String sbtVer;
    private boolean dotExists;
    private boolean resolved;
    /**
     * Keyed by library id; the project's own id here supplies its coordinates.
     */
    private Map<String, DependencyInfo> libs;
    private Map<String, Set<String>> tree;
    private Set<String> missing;
    private SbtLock lock;
    private Set<String> steps;
    private Map<String, String> res;

    public SbtProj(String bom) {
        this.bom = bom;
        this.libs = new HashMap<>();
        this.tree = new HashMap<>();
        this.missing = new HashSet<>();
        this.steps = new HashSet<>();
        this.res = new HashMap<>();
    }
}
