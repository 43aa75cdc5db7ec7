/*
 * Describes a POST that creates an automation workflow in an organization. The org token is kept
 * out of JSON and placed into the URL path, while trigger, workflow details, scope and condition
 * groups, actions and template UUID are left for JSON serialization as the body. The base request
 * class reads getMethod, getPath and getResponseType to send the call and decode a wrapped
 * MendAutomationWorkflowResponse.
 */
package com.lorlerix.jsdk.api.model.API2.request.automation;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.lorlerix.jsdk.api.model.API2.request.common.Api2BaseSingleRequest;
import com.lorlerix.jsdk.api.model.API2.response.automation.workflow.MendAutomationActionDto;
import com.lorlerix.jsdk.api.model.API2.response.automation.workflow.MendAutomationConditionGroupDto;
import com.lorlerix.jsdk.api.model.API2.response.automation.workflow.MendAutomationTriggerDto;
import com.lorlerix.jsdk.api.model.API2.response.automation.workflow.MendAutomationWorkflowDetailsDto;
import com.lorlerix.jsdk.api.model.API2.response.automation.workflow.MendAutomationWorkflowResponse;
import com.lorlerix.jsdk.api.model.API2.response.common.Api2ResponseWrapper;

import java.util.ArrayList;
import java.util.List;

import org.springframework.core.ParameterizedTypeReference;
import org.springframework.http.HttpMethod;

public class MendCreateOrgAutomationWorkflowRequest extends Api2BaseSingleRequest<MendAutomationWorkflowResponse> {

    /**
     * Excluded from JSON so it appears only in the path; setOrgToken carries the same annotation.
     */
    @JsonIgnore
    private String orgToken;

    // The event that triggers the automation.
    private MendAutomationTriggerDto trigger;

    // Automation details (e.g., name, description).
    private MendAutomationWorkflowDetailsDto workflow;

    // Condition groups limiting the scope of the automation.
    private List<MendAutomationConditionGroupDto> scopeConditionGroups = new ArrayList<>();

    // Logical conditions that must be met for actions to be triggered.
    private List<MendAutomationConditionGroupDto> conditionsGroups = new ArrayList<>();

    // The actions to execute when the automation triggers.
    private List<MendAutomationActionDto> actions = new ArrayList<>();

    // UUID of the template to use.
    private String templateUuid;


    @Override
    public HttpMethod getMethod() {
        return HttpMethod.POST;
    }

    @Override
    public String getPath() {
        // A null orgToken is formatted as the text "null", yielding
        // /api/v2.0/orgs/null/automation/workflows, so it must be set before sending.
        return String.format("/api/v2.0/orgs/%s/automation/workflows", orgToken);
    }

    @Override
    public ParameterizedTypeReference<Api2ResponseWrapper<MendAutomationWorkflowResponse>> getResponseType() {
        // The anonymous subclass keeps the full generic type at runtime, so the body can be read
        // as Api2ResponseWrapper of MendAutomationWorkflowResponse instead of a raw wrapper.
        return new ParameterizedTypeReference<Api2ResponseWrapper<MendAutomationWorkflowResponse>>() {
        };
    }


    public String getOrgToken() {
        return orgToken;
    }

    public MendAutomationTriggerDto getTrigger() {
        return trigger;
    }

    public MendAutomationWorkflowDetailsDto getWorkflow() {
        return workflow;
    }

    /**
     * Returns the live list, so callers can add groups in place without a setter.
     */
    public List<MendAutomationConditionGroupDto> getScopeConditionGroups() {
        return scopeConditionGroups;
    }

    public List<MendAutomationConditionGroupDto> getConditionsGroups() {
        return conditionsGroups;
    }

    public List<MendAutomationActionDto> getActions() {
        return actions;
    }

    public String getTemplateUuid() {
        return templateUuid;
    }

    @JsonIgnore
    public void setOrgToken(String orgToken) {
        this.orgToken = orgToken;
    }

    public void setTrigger(MendAutomationTriggerDto trigger) {
        this.trigger = trigger;
    }

    public void setWorkflow(MendAutomationWorkflowDetailsDto workflow) {
        this.workflow = workflow;
    }

    /**
     * Replaces the list outright; passing null drops the empty-list default.
     */
    public void setScopeConditionGroups(List<MendAutomationConditionGroupDto> scopeConditionGroups) {
        this.scopeConditionGroups = scopeConditionGroups;
    }

    public void setConditionsGroups(List<MendAutomationConditionGroupDto> conditionsGroups) {
        this.conditionsGroups = conditionsGroups;
    }

    public void setActions(List<MendAutomationActionDto> actions) {
        this.actions = actions;
    }

    public void setTemplateUuid(String templateUuid) {
        this.templateUuid = templateUuid;
    }

    /**
     * Lists are stored as given, so null arguments replace the empty-list defaults and the
     * caller's lists are shared with this request.
     */
    public MendCreateOrgAutomationWorkflowRequest(String orgToken, MendAutomationTriggerDto trigger, MendAutomationWorkflowDetailsDto workflow, List<MendAutomationConditionGroupDto> scopeConditionGroups, List<MendAutomationConditionGroupDto> conditionsGroups, List<MendAutomationActionDto> actions, String templateUuid) {
        this.orgToken = orgToken;
        this.trigger = trigger;
        this.workflow = workflow;
        this.scopeConditionGroups = scopeConditionGroups;
        this.conditionsGroups = conditionsGroups;
        this.actions = actions;
        this.templateUuid = templateUuid;
    }

    /**
     * Keeps the empty-list defaults, for building the request through setters.
     */
    public MendCreateOrgAutomationWorkflowRequest() {
    }
}
