package org.lorlerix.agent.api.model;

import lombok.Getter;
import lombok.Setter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A project as sent to the server: its coordinates and its dependency trees.
 */
@Getter
@Setter
public class AgentProjectInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private Coordinates coordinates;
    private ProjectSetupStatus projectSetupStatus;
    /**
     * Starts empty, not null. String.valueOf below prints "null" for a project without coordinates
     * instead of throwing.
     */
    private List<DependencyInfo> dependencies = new ArrayList<>();

    @Override
    public String toString() {
        return String.valueOf(coordinates);
    }
}
