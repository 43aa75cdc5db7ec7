package org.lorlerix.config.scan.config;

import lombok.AllArgsConstructor;
import lombok.Getter;

import java.util.List;

/**
 * What the agent scans: file patterns, archive patterns and the Artifactory paths to take.
 */
@Getter
@AllArgsConstructor
public class AgentConfiguration {

    /**
     * Held as given; nothing here copies the arrays.
     */
    private final String[] includes;
    private final String[] excludes;
    private final String[] archiveIncludes;
    private final String[] archiveExcludes;
    private final List<String> artifactoryIncludes;
    private final List<String> artifactoryExcludes;
}
