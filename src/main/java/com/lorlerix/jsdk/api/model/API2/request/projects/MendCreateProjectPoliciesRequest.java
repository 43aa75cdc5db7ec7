/*
 * Models a POST that creates a license policy under one project and expects the created policy
 * back inside an Api2ResponseWrapper. The project token only shapes the URL. Name, filter, action
 * and enabled are the properties Jackson writes into the request body, with filter and action
 * written as nested objects. Callers fill these values through the constructor or the setters
 * before the request is sent.
 */
package com.lorlerix.jsdk.api.model.API2.request.projects;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.lorlerix.jsdk.api.model.API2.request.common.Api2BaseSingleRequest;
import com.lorlerix.jsdk.api.model.API2.response.common.Api2ResponseWrapper;
import com.lorlerix.jsdk.api.model.API2.response.policies.MendLicensePolicyDto;
import com.lorlerix.jsdk.api.model.API2.response.policies.MendLicensePolicyFilterDto;
import com.lorlerix.jsdk.api.model.API2.response.policies.MendPolicyActionDto;

import org.springframework.core.ParameterizedTypeReference;
import org.springframework.http.HttpMethod;

public class MendCreateProjectPoliciesRequest extends Api2BaseSingleRequest<MendLicensePolicyDto> {

    @JsonIgnore
    private String projectToken;
    private String name;
    private MendLicensePolicyFilterDto filter;
    private MendPolicyActionDto action;
    /**
     * This is a boxed Boolean, so null is a third state distinct from true and false. Whether a
     * null is written as null or left out depends on the mapper's inclusion settings.
     */
    private Boolean enabled;

    @Override
    public HttpMethod getMethod() {
        return HttpMethod.POST;
    }

    @Override
    public String getPath() {
        return String.format("/api/v2.0/projects/%s/policies", projectToken);
    }

    @Override
    public ParameterizedTypeReference<Api2ResponseWrapper<MendLicensePolicyDto>> getResponseType() {
        // The empty anonymous subclass lets Spring capture the full generic type
        // Api2ResponseWrapper<MendLicensePolicyDto> at runtime. A plain class literal would lose
        // that type to erasure.
        return new ParameterizedTypeReference<Api2ResponseWrapper<MendLicensePolicyDto>>() {
        };
    }

    public String getProjectToken() {
        return projectToken;
    }

    public String getName() {
        return name;
    }

    public MendLicensePolicyFilterDto getFilter() {
        return filter;
    }

    public MendPolicyActionDto getAction() {
        return action;
    }

    public Boolean getEnabled() {
        return enabled;
    }

    @JsonIgnore
    public void setProjectToken(String projectToken) {
        this.projectToken = projectToken;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setFilter(MendLicensePolicyFilterDto filter) {
        this.filter = filter;
    }

    public void setAction(MendPolicyActionDto action) {
        this.action = action;
    }

    public void setEnabled(Boolean enabled) {
        this.enabled = enabled;
    }

    public MendCreateProjectPoliciesRequest(String projectToken, String name, MendLicensePolicyFilterDto filter, MendPolicyActionDto action, Boolean enabled) {
        this.projectToken = projectToken;
        this.name = name;
        this.filter = filter;
        this.action = action;
        this.enabled = enabled;
    }
}
