/*
 * Names three outcomes for an integration: success, failure, or still processing.
 */
package com.lorlerix.jsdk.api.model.API2.response.risks;

public enum MendRiskIntegrationStatus {
    SUCCESS,
    FAILURE,
    PROCESSING;
}
