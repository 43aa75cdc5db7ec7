/*
 * Declares the severity keys, the SARIF driver and file naming constants, and the report call that
 * returns a boolean.
 */
package org.lorlerix.reports.sarif;

public interface SarifReport {

    String CRITICAL_SEVERITY = "CRITICAL";
    String HIGH_SEVERITY = "HIGH";
    String MEDIUM_SEVERITY = "MEDIUM";
    String LOW_SEVERITY = "LOW";

    String SARIF_DRIVER_NAME = "Mend SCA";
    String SARIF_PROP_ARTIFACT_SCANNED = "artifactsScanned";
    String SARIF_FILE_NAME = "report.sarif";
    boolean generateSarifReport() throws Exception;

}
