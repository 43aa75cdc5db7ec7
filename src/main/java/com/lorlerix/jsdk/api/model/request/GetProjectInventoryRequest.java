/*
 * Builds the request that asks for one project's inventory. The constructor fixes the request type
 * to GET_PROJECT_INVENTORY and stores the project token. Three boolean options can then be changed
 * through setters before the request is used. responseClassType names GetProjectInventoryResponse
 * as the class the reply maps to.
 */
package com.lorlerix.jsdk.api.model.request;

import com.lorlerix.jsdk.api.model.request.common.ApiRequest;
import com.lorlerix.jsdk.api.model.request.common.ApiRequestType;
import com.lorlerix.jsdk.api.model.response.GetProjectInventoryResponse;
import com.lorlerix.jsdk.api.model.response.common.ApiResponse;

public class GetProjectInventoryRequest extends ApiRequest {
    private String projectToken;
    /**
     * No initializer and no constructor assignment, so this option starts at Java's default of
     * false, the same as the other two flags.
     */
    private boolean includeInHouseData;
    private boolean versionsInBetween;
    private boolean usedOrgConfigForAdditionalVulTypes;

    public GetProjectInventoryRequest(String projectToken) {
        super(ApiRequestType.GET_PROJECT_INVENTORY);
        this.projectToken = projectToken;
        // These explicit false assignments match the field defaults, so all three options begin
        // false unless a setter changes them.
        this.versionsInBetween = false;
        this.usedOrgConfigForAdditionalVulTypes = false;
    }

    public String getProjectToken() {
        return projectToken;
    }

    public void setProjectToken(String projectToken) {
        this.projectToken = projectToken;
    }

    public boolean isIncludeInHouseData() {
        return includeInHouseData;
    }

    public void setIncludeInHouseData(boolean includeInHouseData) {
        this.includeInHouseData = includeInHouseData;
    }

    public boolean isVersionsInBetween() {
        return versionsInBetween;
    }

    public void setVersionsInBetween(boolean versionsInBetween) {
        this.versionsInBetween = versionsInBetween;
    }

    public boolean isUsedOrgConfigForAdditionalVulTypes() {
        return usedOrgConfigForAdditionalVulTypes;
    }

    public void setUsedOrgConfigForAdditionalVulTypes(boolean usedOrgConfigForAdditionalVulTypes) {
        this.usedOrgConfigForAdditionalVulTypes = usedOrgConfigForAdditionalVulTypes;
    }

    /**
     * Pairs this request with the response type its result is read into; the value changes neither
     * with the token nor with the flags.
     */
    @Override
    public Class<? extends ApiResponse> responseClassType() {
        return GetProjectInventoryResponse.class;
    }
}
