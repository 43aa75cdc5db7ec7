/*
 * Narrows ServerSender to vulnerability checks. send is re-declared abstract, so every subclass
 * must implement it and return AnalysisVulnerabilityElements. setdb throws NotImplementedException
 * unless overridden.
 */
package lorlerix.analysis.server;

import java.util.Collection;

import org.apache.commons.lang.NotImplementedException;
import org.lorlerix.agent.api.model.DependencyInfo;

import lorlerix.via.api.vulnerability.mapping.AnalysisVulnerabilityElements;

public abstract class VulnerabilitiesChecker extends ServerSender<AnalysisVulnerabilityElements> {

    @Override
    public abstract AnalysisVulnerabilityElements send(Collection<DependencyInfo> dependencies);

    public void setdb(String db) {

        throw new NotImplementedException();
    }

}
