/*
 * Lockfile model read from build.sbt.lock; JSON keys map to the fields, unknown keys are ignored,
 * and both lists start empty.
 */
package org.lorlerix.agent.dependency.resolver.sbt.New.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

import lombok.Data;

@Data
@JsonIgnoreProperties(ignoreUnknown = true)
public class SbtLock {

    @JsonProperty("lockVersion")
    private int lockVersion;

    @JsonProperty("configurations")
    private List<String> configurations = new ArrayList<>();

    @JsonProperty("dependencies")
    private List<SbtDependency> dependencies = new ArrayList<>();

}
