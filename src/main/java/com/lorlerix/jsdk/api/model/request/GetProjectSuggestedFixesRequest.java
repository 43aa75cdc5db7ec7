/*
 * Request holding a single project token for the suggested-fixes call, with its type fixed to
 * GET_PROJECT_SUGGESTED_FIXES in the constructor.
 */
package com.lorlerix.jsdk.api.model.request;

import com.lorlerix.jsdk.api.model.request.common.ApiRequest;
import com.lorlerix.jsdk.api.model.request.common.ApiRequestType;
import com.lorlerix.jsdk.api.model.response.GetProjectSuggestedFixesResponse;
import com.lorlerix.jsdk.api.model.response.common.ApiResponse;

public class GetProjectSuggestedFixesRequest extends ApiRequest {

    private String projectToken;
    public GetProjectSuggestedFixesRequest(String projectToken)
    {
        super(ApiRequestType.GET_PROJECT_SUGGESTED_FIXES);
        this.projectToken = projectToken;
    }

    /**
     * Names GetProjectSuggestedFixesResponse as the class the reply of this request maps to.
     */
    @Override
    public Class<? extends ApiResponse> responseClassType() {
        return GetProjectSuggestedFixesResponse.class;
    }

    public String getProjectToken() {
        return projectToken;
    }

    public void setProjectToken(String projectToken) {
        this.projectToken = projectToken;
    }
}
