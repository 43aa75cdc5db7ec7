package org.lorlerix.agent.api.dispatch;

import lombok.Getter;
import lombok.Setter;
import org.lorlerix.agent.api.model.PolicyCheckResourceNode;
import org.lorlerix.agent.api.model.ResourceInfo;

import java.io.Serializable;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * The server's policy check of an inventory: the policy trees of the projects it knew and of the
 * new ones, and the libraries new to each project.
 */
@Getter
@Setter
public class CheckPolicyComplianceResult implements Serializable {

    private static final long serialVersionUID = 1L;

    private String organization;
    /**
     * Each map starts empty rather than null, so a new result can be read without null checks. The
     * setters can still store null.
     */
    private Map<String, PolicyCheckResourceNode> existingProjects = new HashMap<>();
    private Map<String, PolicyCheckResourceNode> newProjects = new HashMap<>();
    private Map<String, Collection<ResourceInfo>> projectNewResources = new HashMap<>();
}
