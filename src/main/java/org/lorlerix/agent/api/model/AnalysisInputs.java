package org.lorlerix.agent.api.model;

import lombok.Getter;
import lombok.Setter;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * What the usage analysis needs beside a dependency's coordinates: the module files by path.
 */
@Getter
@Setter
public class AnalysisInputs implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Starts empty, so entries can be added without a null check.
     */
    private Map<String, String> modulesToPaths = new HashMap<>();
    /**
     * AnalysisInputs has no equals of its own, so DependencyInfo compares it by identity.
     */
    private boolean emptyDependency;
    private String euaArtifactId;
}
