package org.lorlerix.agent.api.model;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A library found in a project, with its children as a mutable list. Equality and hash leave the
 * children out, so a shallow clone keys a map like its source.
 */
@Getter
@Setter
@EqualsAndHashCode(exclude = "children")
public class DependencyInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private String groupId;
    private String artifactId;
    private String version;
    private String type;
    private String classifier;
    private String scope;
    private String sha1;
    private String commentlessSha1;
    private String otherPlatformSha1;
    private String additionalSha1;
    private String fullHash;
    private String systemPath;
    private String filename;
    private String commit;
    private String dependencyFile;
    private String architecture;
    private String languageVersion;
    private boolean optional;
    private boolean deduped;
    private boolean isModule;
    private DependencyType dependencyType;
    private Map<ChecksumType, String> checksums = new HashMap<>();
    private Object osInfo;
    /**
     * Compared by identity in equals, since AnalysisInputs defines no equality of its own. Two
     * dependencies with separate but alike inputs are unequal.
     */
    private AnalysisInputs analysisInputs;
    /**
     * Starts empty. It is left out of equals and hash, so adding children to a keyed dependency
     * keeps it findable.
     */
    private List<DependencyInfo> children = new ArrayList<>();

    public DependencyInfo() {
    }

    public DependencyInfo(String groupId, String artifactId, String version) {
        this.groupId = groupId;
        this.artifactId = artifactId;
        this.version = version;
    }

    public boolean isOptional() {
        return optional;
    }

    /**
     * Returns the same flag as isOptional, under a get-prefixed name.
     */
    public boolean getOptional() {
        return optional;
    }

    /**
     * Accessors keep the field's name as written, "isModule".
     */
    public boolean getIsModule() {
        return isModule;
    }

    public void setIsModule(boolean isModule) {
        this.isModule = isModule;
    }

    public void addChecksum(ChecksumType checksumType, String checksum) {
        // A second checksum of the same type replaces the first.
        checksums.put(checksumType, checksum);
    }

    public void initAnalysisInputs() {
        // Existing inputs are kept, so this can be called before every write to analysisInputs.
        if (analysisInputs == null) {
            analysisInputs = new AnalysisInputs();
        }
    }

    @Override
    public String toString() {
        // Same format as Coordinates, e.g. "g:a:1.0"; null fields print as "null".
        return groupId + ":" + artifactId + ":" + version;
    }
}
