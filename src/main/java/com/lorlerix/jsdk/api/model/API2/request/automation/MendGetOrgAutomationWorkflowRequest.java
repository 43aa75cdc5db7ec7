/*
 * Describes a GET for one automation workflow: both identifiers are excluded from JSON and
 * substituted into the path, and the response is decoded as a wrapped MendAutomationWorkflowDto.
 */
package com.lorlerix.jsdk.api.model.API2.request.automation;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.lorlerix.jsdk.api.model.API2.request.common.Api2BaseSingleRequest;
import com.lorlerix.jsdk.api.model.API2.response.automation.workflow.MendAutomationWorkflowDto;
import com.lorlerix.jsdk.api.model.API2.response.common.Api2ResponseWrapper;

import org.springframework.core.ParameterizedTypeReference;
import org.springframework.http.HttpMethod;

public class MendGetOrgAutomationWorkflowRequest extends Api2BaseSingleRequest<MendAutomationWorkflowDto> {

    @JsonIgnore
    private String projectToken;
    @JsonIgnore
    private String workflowId;

    @Override
    public HttpMethod getMethod() {
        return HttpMethod.GET;
    }

    @Override
    public String getPath() {
        // projectToken fills the segment after /orgs/ and workflowId the last one; either left
        // null is rendered as the text "null".
        return String.format("/api/v2.0/orgs/%s/automation/workflows/%s", projectToken, workflowId);
    }

    @Override
    public ParameterizedTypeReference<Api2ResponseWrapper<MendAutomationWorkflowDto>> getResponseType() {
        // The anonymous subclass preserves the wrapper's type argument at runtime for response
        // decoding.
        return new ParameterizedTypeReference<Api2ResponseWrapper<MendAutomationWorkflowDto>>() {
        };
    }

    public String getProjectToken() {
        return projectToken;
    }

    public String getWorkflowId() {
        return workflowId;
    }

    @JsonIgnore
    public void setProjectToken(String projectToken) {
        this.projectToken = projectToken;
    }

    @JsonIgnore
    public void setWorkflowId(String workflowId) {
        this.workflowId = workflowId;
    }

    /**
     * The only constructor, so both path values must be supplied up front; the setters can change
     * them later.
     */
    public MendGetOrgAutomationWorkflowRequest(String projectToken, String workflowId) {
        this.projectToken = projectToken;
        this.workflowId = workflowId;
    }
}
