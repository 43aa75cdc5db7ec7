package com.lorlerix.jsdk.api.model.response.fetchData;

import lombok.Data;

/**
 * One violation of a policy.
 */
@Data
public class PolicyViolationDTO {
    private String policyName;
    private String violationType;
}
