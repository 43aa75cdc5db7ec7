package org.lorlerix.agent.api.model;

import lombok.Getter;
import lombok.Setter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;

/**
 * A library in a policy check result.
 */
@Getter
@Setter
public class ResourceInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private String displayName;
    private String sha1;
    private String systemPath;
    private String dependencyFile;
    /**
     * Starts empty, so a library without vulnerabilities reads as an empty collection, not null.
     */
    private Collection<VulnerabilityInfo> vulnerabilities = new ArrayList<>();
}
