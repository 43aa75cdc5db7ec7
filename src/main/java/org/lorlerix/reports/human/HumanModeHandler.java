/*
 * Prints human-readable policy violation tables just before the process exits, when the "human"
 * config flag is set and a compliance result exists. registerHumanModeHandler builds a handler
 * with a WsApi from WsApiFactory and adds it to PreSystemExitRunners. At exit, runPreExit builds a
 * security table and a non-security table from the same compliance result. It prints both only
 * when both builds succeed; otherwise it logs one error.
 */
package org.lorlerix.reports.human;

import com.lorlerix.jsdk.api.WsApi;

import java.util.Map;

import org.slf4j.Logger;
import org.lorlerix.agent.api.dispatch.CheckPolicyComplianceResult;
import org.lorlerix.utils.PreSystemExitRunner;
import org.lorlerix.utils.PreSystemExitRunners;
import org.lorlerix.utils.WsApiFactory;
import org.lorlerix.utils.logger.LoggerFactory;

public class HumanModeHandler implements PreSystemExitRunner {

    /* --- Members --- */

    private final Logger logger = LoggerFactory.getLogger(HumanModeHandler.class);
    private WsApi wsApi;
    private CheckPolicyComplianceResult checkPolicyComplianceResult;

    /* --- Constructor --- */

    private HumanModeHandler(WsApi wsApi, CheckPolicyComplianceResult checkPolicyComplianceResult) {
        this.wsApi = wsApi;
        this.checkPolicyComplianceResult = checkPolicyComplianceResult;
    }

    /* --- Static methods --- */

    public static void registerHumanModeHandler(Map<String, Object> configProperties, CheckPolicyComplianceResult checkPolicyComplianceResult) {
        // The "human" entry is cast and unboxed directly, so it must be present and hold a
        // Boolean; a null compliance result skips registration, and then nothing is printed at
        // exit.
        if ((Boolean)configProperties.get("human") && checkPolicyComplianceResult != null) {
            WsApi wsApi = WsApiFactory.get();
            HumanModeHandler humanModeHandler = new HumanModeHandler(wsApi, checkPolicyComplianceResult);
            PreSystemExitRunners.add(humanModeHandler);
        }
    }

    /* --- Public methods --- */

    @Override
    public void runPreExit() {
        printHumanPoliciesComplianceTable();
    }

    /* --- Private methods --- */

    private void printHumanPoliciesComplianceTable() {
        SecurityPolicyViolationLibraryTable securityPolicyViolationLibraryTable = new SecurityPolicyViolationLibraryTable(wsApi, checkPolicyComplianceResult);
        NonSecurityPolicyViolationLibraryTable nonSecurityViolationsTable = new NonSecurityPolicyViolationLibraryTable(checkPolicyComplianceResult);

        // build tables
        boolean buildSecurityViolationTableSucceeded = securityPolicyViolationLibraryTable.buildHumanTable();
        // Both builds finish before anything prints, so a failure in either one suppresses both
        // tables rather than printing a partial report.
        boolean buildNonSecurityViolationTableSucceeded = nonSecurityViolationsTable.buildHumanTable();

        // print tables
        if (buildSecurityViolationTableSucceeded && buildNonSecurityViolationTableSucceeded) {
            securityPolicyViolationLibraryTable.printTable();
            nonSecurityViolationsTable.printTable();
        } else {
            logger.error("Failed to build LorleRix human readable tables");
        }
    }
}
