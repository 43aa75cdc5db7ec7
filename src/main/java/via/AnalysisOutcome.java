/*
 * Immutable result holding the analysis result together with two flags telling whether it came
 * from cache and whether it was updated.
 */
package via;

import lorlerix.via.api.vulnerability.update.GlobalAnalysisResult;

public final class AnalysisOutcome {
    public final boolean cached;
    public final boolean updated;
    public final GlobalAnalysisResult result;

    public AnalysisOutcome(final boolean cached, final boolean updated, GlobalAnalysisResult result) {

        this.cached = cached;
        this.updated = updated;
        this.result = result;
    }
}
