/*
 * Lists integration states, but the request's status field is a plain String.
 */
package com.lorlerix.jsdk.api.model.API2.request.integration;

public enum MendIntegrationStatus {
    ACTIVE,
    SUSPENDED,
    DELETED
}
