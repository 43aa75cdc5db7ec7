/*
 * Carries a resolver's outcome: a map from each project to its folder, exclude patterns, a
 * dependency type, the top-level folder and a multi-project flag, all with Lombok getters and
 * setters. One constructor wraps a flat dependency list into a single new project mapped to the
 * top-level folder; the other takes a ready map as it is.
 */
package org.lorlerix.modules;

import lombok.Getter;
import lombok.Setter;
import org.lorlerix.agent.api.model.AgentProjectInfo;
import org.lorlerix.agent.api.model.DependencyInfo;
import org.lorlerix.agent.api.model.DependencyType;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * What a resolver found in a project folder: the projects with their folders, the patterns that
 * other scans should skip, and the dependency type.
 */
@Getter
@Setter
public class ResolutionResult {

    private Map<AgentProjectInfo, Path> resolvedProjects;
    private Collection<String> excludes;
    private DependencyType dependencyType;
    private String topLevelFolder;
    /**
     * Neither constructor sets this, so it stays false until the setter is called.
     */
    private boolean multiProject;

    /**
     * One project of the folder, holding the dependencies.
     */
    public ResolutionResult(Collection<DependencyInfo> dependencies, Collection<String> excludes,
                            DependencyType dependencyType, String topLevelFolder) {
        AgentProjectInfo project = new AgentProjectInfo();
        // Copies the dependencies into a new list, so later changes to the caller's collection
        // don't reach the project.
        project.setDependencies(new ArrayList<>(dependencies));
        this.resolvedProjects = new HashMap<>();
        this.resolvedProjects.put(project, Paths.get(topLevelFolder));
        this.excludes = excludes;
        this.dependencyType = dependencyType;
        this.topLevelFolder = topLevelFolder;
    }

    public ResolutionResult(Map<AgentProjectInfo, Path> resolvedProjects, Collection<String> excludes,
                            DependencyType dependencyType, String topLevelFolder) {
        this.resolvedProjects = resolvedProjects;
        this.excludes = excludes;
        this.dependencyType = dependencyType;
        this.topLevelFolder = topLevelFolder;
    }
}
