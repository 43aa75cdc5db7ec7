/*
 * Hashes library coordinates when there is no file to hash. The GAV method joins group and
 * artifact with a colon and passes the result on as the name, so both methods end up hashing one
 * "name_version_type" string.
 */
package org.lorlerix.agent.hash;

import org.apache.commons.lang3.StringUtils;
import org.lorlerix.agent.DependencyCalculator;
import org.lorlerix.agent.api.model.DependencyType;

import java.io.IOException;

/**
 * The additional SHA-1 of a library that has no file to hash: the SHA-1 of its coordinates and
 * type, e.g. "lodash_4.17.21_NPM".
 */
public class HashCalculator {

    private static final String SEPARATOR = "_";

    public String calculateSha1ByNameVersionAndType(String name, String version, DependencyType dependencyType) throws IOException {
        // Throws rather than hashing a partial key, so a blank name or version, or a null type,
        // reaches callers as IOException.
        if (StringUtils.isAnyBlank(name, version) || dependencyType == null) {
            throw new IOException("Missing name, version or type: " + name + ", " + version + ", " + dependencyType);
        }
        return DependencyCalculator.calculateSHA1(name + SEPARATOR + version + SEPARATOR + dependencyType);
    }

    public String calculateSha1ByGAVCoordinatesAndType(String groupId, String artifactId, String version,
                                                       DependencyType dependencyType) throws IOException {
        // Only the group is checked here. Artifact and version are checked by the call below,
        // where a blank artifact still passes because the name becomes "group:".
        if (StringUtils.isBlank(groupId)) {
            throw new IOException("Missing group id of " + artifactId);
        }
        return calculateSha1ByNameVersionAndType(groupId + ":" + artifactId, version, dependencyType);
    }
}
