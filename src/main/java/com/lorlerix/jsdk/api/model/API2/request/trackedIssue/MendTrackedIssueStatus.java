/*
 * Lists the five states a tracked issue's status can take.
 */
package com.lorlerix.jsdk.api.model.API2.request.trackedIssue;

public enum MendTrackedIssueStatus {
    PENDING, IN_PROGRESS, SUCCESS, FAILED, DELETED
}
