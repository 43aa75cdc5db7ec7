/*
 * Models a GET for the issues of one project and reads the reply as a wrapped list of policy issue
 * objects. The constructor's token is held in a field named productToken, and getPath places it in
 * the projects segment of the URL. @JsonIgnore keeps that token out of the body.
 */
package com.lorlerix.jsdk.api.model.API2.request.projects;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.lorlerix.jsdk.api.model.API2.request.common.Api2BaseListRequest;
import com.lorlerix.jsdk.api.model.API2.response.common.Api2ResponseWrapper;
import com.lorlerix.jsdk.api.model.API2.response.policies.issues.FetchProjectPolicyIssuesDto;

import java.util.List;

import org.springframework.core.ParameterizedTypeReference;
import org.springframework.http.HttpMethod;

/**
 * List request for a project's issues.
 */
public class MendGetProjectIssuesRequest extends Api2BaseListRequest<FetchProjectPolicyIssuesDto> {

    @JsonIgnore
    private String productToken;

    public MendGetProjectIssuesRequest(String productToken) {
        this.productToken = productToken;
    }

    @Override
    public HttpMethod getMethod() {
        return HttpMethod.GET;
    }

    @Override
    public String getPath() {
        // Token t1 gives /api/v2.0/projects/t1/issues.
        return String.format("/api/v2.0/projects/%s/issues", productToken);
    }

    @Override
    public ParameterizedTypeReference<Api2ResponseWrapper<List<FetchProjectPolicyIssuesDto>>> getResponseType() {
        // The response type wraps a List, which matches the list-request base type the class
        // extends.
        return new ParameterizedTypeReference<Api2ResponseWrapper<List<FetchProjectPolicyIssuesDto>>>() {
        };
    }

    public String getProductToken() {
        return productToken;
    }

    @JsonIgnore
    public void setProductToken(String productToken) {
        this.productToken = productToken;
    }
}
