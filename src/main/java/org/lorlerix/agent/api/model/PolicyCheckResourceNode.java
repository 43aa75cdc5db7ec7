package org.lorlerix.agent.api.model;

import lombok.Getter;
import lombok.Setter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;

/**
 * A node of a project's policy check tree: the library, the policy it matched, its children.
 */
@Getter
@Setter
public class PolicyCheckResourceNode implements Serializable {

    private static final long serialVersionUID = 1L;

    private ResourceInfo resource;
    private RequestPolicyInfo policy;
    /**
     * Starts empty, so a leaf has an empty collection rather than null unless a setter replaces
     * it.
     */
    private Collection<PolicyCheckResourceNode> children = new ArrayList<>();
}
