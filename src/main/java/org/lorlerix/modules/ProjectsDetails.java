/*
 * Holds a collection of agent project infos by reference, read through a Lombok-generated getter,
 * with no setter.
 */
package org.lorlerix.modules;

import lombok.Getter;
import org.lorlerix.agent.api.model.AgentProjectInfo;

import java.util.Collection;

/**
 * The projects of a scan.
 */
@Getter
public class ProjectsDetails {

    private final Collection<AgentProjectInfo> projects;

    public ProjectsDetails(Collection<AgentProjectInfo> projects) {
        this.projects = projects;
    }
}
