package via;

import java.util.List;

import lorlerix.via.api.vulnerability.mapping.AnalysisLibVulnerability;

/**
 * The application entries that the rough analysis found reaching a vulnerability's elements.
 */
public final class RoughAnalysisResult {
    public final AnalysisLibVulnerability vulnerability;
    public final List<String> entries;

    /**
     * Both values are stored as given; the entries list is the one passed in, not a copy.
     */
    public RoughAnalysisResult(AnalysisLibVulnerability vulnerability, List<String> entries) {
        this.vulnerability = vulnerability;
        this.entries = entries;
    }
}
