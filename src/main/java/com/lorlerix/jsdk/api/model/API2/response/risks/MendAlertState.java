/*
 * Names the five states an alert may take, starting with ACTIVE.
 */
package com.lorlerix.jsdk.api.model.API2.response.risks;

public enum MendAlertState {
    ACTIVE,
    IGNORED,
    LIBRARY_REMOVED,
    LIBRARY_IN_HOUSE,
    LIBRARY_WHITELIST;
}
