/*
 * Immutable holder for one analysis run: project name and version, the dependency collection, a
 * StringSetHolder of analysis data and the vulnerability elements, all set once through the
 * constructor.
 */
package via;

import java.util.Collection;
import java.util.Collections;

import org.lorlerix.agent.api.model.DependencyInfo;

import lorlerix.via.api.vulnerability.mapping.AnalysisVulnerabilityElements;

public final class AnalysisResult {
    public final Collection<DependencyInfo> dependencies;
    public final StringSetHolder analysisData;
    public final AnalysisVulnerabilityElements vulnerabilities;
    public final String projectName;
    public final String projectVersion;

    /**
     * Shared instance with empty names and empty containers, for use when there is nothing to
     * report; every caller gets the same objects.
     */
    public static final AnalysisResult EMPTY = new AnalysisResult("", "", Collections.emptyList(), new StringSetHolder(), new AnalysisVulnerabilityElements());

    public AnalysisResult(String projectName, String projectVersion, Collection<DependencyInfo> dependencies, StringSetHolder analysisData, AnalysisVulnerabilityElements vulnerabilities) {
        this.projectName = projectName;
        this.projectVersion = projectVersion;
        this.dependencies = dependencies;
        this.analysisData = analysisData;
        this.vulnerabilities = vulnerabilities;
    }


}
