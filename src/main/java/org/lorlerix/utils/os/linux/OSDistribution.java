/*
 * Mutable, serializable record of a detected distribution; each chained setter returns the same
 * instance, so all fields can be set in one expression.
 */
package org.lorlerix.utils.os.linux;

import lombok.Getter;

import java.io.Serializable;

/**
 * A Linux distribution found in an image: type, version and (for Alpine) branch.
 */
@Getter
public class OSDistribution implements Serializable {

    private static final long serialVersionUID = 1L;

    private OSDistributionType type;
    private String versionId;
    private String branch;

    public OSDistribution setType(OSDistributionType type) {
        this.type = type;
        return this;
    }

    public OSDistribution setVersionId(String versionId) {
        this.versionId = versionId;
        return this;
    }

    public OSDistribution setBranch(String branch) {
        this.branch = branch;
        return this;
    }

    /**
     * A type and a non-empty version are required; branch is optional, so a distribution without
     * one still counts as valid.
     */
    public boolean isValid() {
        return type != null && versionId != null && !versionId.isEmpty();
    }
}
