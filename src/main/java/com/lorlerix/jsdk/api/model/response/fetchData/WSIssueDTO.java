package com.lorlerix.jsdk.api.model.response.fetchData;

import lombok.Data;

/**
 * A policy issue: the library that violates a policy.
 */
@Data
public class WSIssueDTO {
    private String uuid;
    private String policyName;
    private String libraryName;
}
