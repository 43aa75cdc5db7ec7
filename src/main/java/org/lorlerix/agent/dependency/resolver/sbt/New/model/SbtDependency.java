package org.lorlerix.agent.dependency.resolver.sbt.New.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.ArrayList;
import java.util.List;

import lombok.Data;

/**
 * A dependency of build.sbt.lock: its coordinates, the configurations that use it and its
 * artifacts, whose hash reads "sha1:&lt;hex&gt;".
 */
@Data
@JsonIgnoreProperties(ignoreUnknown = true)
public class SbtDependency {

    private String org;
    private String name;
    private String version;
    /**
     * A missing key leaves these lists empty rather than null.
     */
    private List<String> configurations = new ArrayList<>();
    private List<Artifact> artifacts = new ArrayList<>();

    @Data
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Artifact {
        private String name;
        private String hash;
    }
}
