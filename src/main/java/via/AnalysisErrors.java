/*
 * Logs call graph failures through the shared ViaLogger, prefixed with code EUA110 and a fixed
 * phrase.
 */
package via;

import lorlerix.analysis.utils.MessageCode;
import lorlerix.analysis.utils.ViaLogger;

/**
 * Reports the errors of the precise analysis.
 */
public final class AnalysisErrors {

    private AnalysisErrors() {
    }

    public static void logCallGraphError(String message) {
        ViaLogger.getInstance().log(MessageCode.EUA110 + ": can not build call graph: " + message);
    }
}
