package org.lorlerix.reports.sarif.model;

import lombok.Getter;
import org.lorlerix.agent.api.model.ResourceInfo;
import org.lorlerix.agent.api.model.VulnerabilityInfo;

import java.util.LinkedList;
import java.util.List;
import java.util.stream.Collectors;

/**
 * A library of a policy check with its vulnerabilities, and the chain of vulnerable libraries that
 * bring it in.
 */
@Getter
public class VulnerableResource {

    private final String displayName;
    private final String sha1;
    private final String systemPath;
    private final String manifestFileSystemPath;
    private final List<String> vulnerabilityNames;
    private final List<VulnerableResource> parentTree;

    public VulnerableResource(ResourceInfo resource, List<VulnerableResource> parentTree) {
        this.displayName = resource.getDisplayName();
        this.sha1 = resource.getSha1();
        this.systemPath = resource.getSystemPath();
        this.manifestFileSystemPath = resource.getDependencyFile();
        // Only the names of the vulnerabilities are kept, in the order the resource lists them.
        this.vulnerabilityNames = resource.getVulnerabilities().stream().map(VulnerabilityInfo::getName).collect(Collectors.toList());
        // A copy, so later changes to the caller's chain do not change this resource's parents.
        this.parentTree = new LinkedList<>(parentTree);
    }

    /**
     * Where the library is: its file, else its manifest, else its name.
     */
    public String getLocation() {
        // The file path wins over the manifest. The display name is the last resort and is
        // returned even when it is null.
        if (systemPath != null) {
            return systemPath;
        }
        return manifestFileSystemPath != null ? manifestFileSystemPath : displayName;
    }
}
