/*
 * Builds a GET whose path is the organization token appended to /api/v2.0/orgs, answered with a
 * single MendOrgDto in Api2ResponseWrapper. The token is marked @JsonIgnore, so Jackson leaves it
 * out of any serialized body.
 */
package com.lorlerix.jsdk.api.model.API2.request.orgs;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.lorlerix.jsdk.api.model.API2.request.common.Api2BaseSingleRequest;
import com.lorlerix.jsdk.api.model.API2.response.common.Api2ResponseWrapper;
import com.lorlerix.jsdk.api.model.API2.response.orgs.MendOrgDto;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.Setter;

import org.springframework.core.ParameterizedTypeReference;
import org.springframework.http.HttpMethod;

/**
 * Request info of a particular organization (i.e. tokenized org) that the user belongs to
 */
@Getter
@AllArgsConstructor
public class MendGetOrgRequest extends Api2BaseSingleRequest<MendOrgDto> {

    /**
     * Set this before getPath runs; if it is null, the path becomes "/api/v2.0/orgs/null".
     */
    @Setter
    @JsonIgnore
    private String orgToken;

    @Override
    public HttpMethod getMethod() {
        return HttpMethod.GET;
    }

    @Override
    public String getPath() {
        return String.format("/api/v2.0/orgs/%s", orgToken);
    }

    @Override
    public ParameterizedTypeReference<Api2ResponseWrapper<MendOrgDto>> getResponseType() {
        return new ParameterizedTypeReference<Api2ResponseWrapper<MendOrgDto>>(){};
    }

}
