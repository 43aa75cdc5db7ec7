/*
 * Describes a GET that lists an organization's automation workflows as summaries. The single
 * identifier is excluded from JSON and used only in the path. Extending the list base class, it
 * declares its response as a wrapper around a List of MendAutomationWorkflowSummaryDto.
 */
package com.lorlerix.jsdk.api.model.API2.request.automation;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.lorlerix.jsdk.api.model.API2.request.common.Api2BaseListRequest;
import com.lorlerix.jsdk.api.model.API2.response.automation.workflow.summary.MendAutomationWorkflowSummaryDto;
import com.lorlerix.jsdk.api.model.API2.response.common.Api2ResponseWrapper;

import java.util.List;

import org.springframework.core.ParameterizedTypeReference;
import org.springframework.http.HttpMethod;

public class MendGetOrgAutomationWorkflowsRequest extends Api2BaseListRequest<MendAutomationWorkflowSummaryDto>{

    @JsonIgnore
    private String projectToken;

    @Override
    public HttpMethod getMethod() {
        return HttpMethod.GET;
    }

    @Override
    public String getPath() {
        // projectToken is placed after /orgs/; if null, the path contains the literal text "null".
        return String.format("/api/v2.0/orgs/%s/automation/workflows", projectToken);
    }

    @Override
    public ParameterizedTypeReference<Api2ResponseWrapper<List<MendAutomationWorkflowSummaryDto>>> getResponseType() {
        // The anonymous subclass preserves the nested List element type at runtime, so each item
        // is decoded as a summary DTO.
        return new ParameterizedTypeReference<Api2ResponseWrapper<List<MendAutomationWorkflowSummaryDto>>>() {
        };
    }

    public String getProjectToken() {
        return projectToken;
    }

    @JsonIgnore
    public void setProjectToken(String projectToken) {
        this.projectToken = projectToken;
    }

    /**
     * The only constructor, so the token is required when the request is created.
     */
    public MendGetOrgAutomationWorkflowsRequest(String projectToken) {
        this.projectToken = projectToken;
    }
}
