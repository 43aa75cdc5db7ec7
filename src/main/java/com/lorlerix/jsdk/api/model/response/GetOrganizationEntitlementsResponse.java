/*
 * Holds the list of domain entitlement strings for an organization; Lombok's @Data supplies its
 * accessors, equals, hashCode and toString.
 */
package com.lorlerix.jsdk.api.model.response;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.lorlerix.jsdk.api.model.response.common.ApiResponse;
import lombok.Data;

import java.util.List;

@Data
public class GetOrganizationEntitlementsResponse extends ApiResponse {

    @JsonProperty("domainEntitlements")
    private List<String> domainEntitlements;

}
