/*
 * Lists integration variants, but the integration request's variant field is a plain String.
 */
package com.lorlerix.jsdk.api.model.API2.request.integration;

public enum IntegrationVariant {
    JIRA_CLOUD,
    JIRA_DC,
}
