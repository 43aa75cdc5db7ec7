/*
 * Models a GET for a project's license policies and reads the result as a wrapped list of policy
 * objects. Besides the path-only project token, the class can carry one optional flag.
 * setAggregatePoliciesProperty turns its boolean into a request parameter named aggregatePolicies
 * through the inherited addRequestParam.
 */
package com.lorlerix.jsdk.api.model.API2.request.projects;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.lorlerix.jsdk.api.model.API2.request.common.Api2BaseListRequest;
import com.lorlerix.jsdk.api.model.API2.response.common.Api2ResponseWrapper;
import com.lorlerix.jsdk.api.model.API2.response.policies.MendLicensePolicyDto;

import java.util.List;

import org.springframework.core.ParameterizedTypeReference;
import org.springframework.http.HttpMethod;

public class MendGetProjectPoliciesRequest extends Api2BaseListRequest<MendLicensePolicyDto> {

    private static final String AGGREGATE_POLICIES_PROPERTY = "aggregatePolicies";

    @JsonIgnore
    private String projectToken;

    @Override
    public HttpMethod getMethod() {
        return HttpMethod.GET;
    }

    @Override
    public String getPath() {
        return String.format("/api/v2.0/projects/%s/policies", projectToken);
    }

    public void setAggregatePoliciesProperty(boolean aggregatePolicies) {
        // String.valueOf renders the flag as true or false, so passing false still adds the
        // parameter with the value false rather than leaving it out. What a second call does
        // depends on addRequestParam.
        this.addRequestParam(AGGREGATE_POLICIES_PROPERTY, String.valueOf(aggregatePolicies));
    }

    @Override
    public ParameterizedTypeReference<Api2ResponseWrapper<List<MendLicensePolicyDto>>> getResponseType() {
        return new ParameterizedTypeReference<Api2ResponseWrapper<List<MendLicensePolicyDto>>>() {
        };
    }

    public String getProjectToken() {
        return projectToken;
    }

    @JsonIgnore
    public void setProjectToken(String projectToken) {
        this.projectToken = projectToken;
    }

    public MendGetProjectPoliciesRequest(String projectToken) {
        this.projectToken = projectToken;
    }
}
