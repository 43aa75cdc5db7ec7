/*
 * Describes a GET on a fixed path that lists each organization of the caller as a MendOrgDto item
 * in Api2ResponseWrapper. It has no fields and no Lombok annotations, so it is built with the
 * implicit no-argument constructor and needs no setup.
 */
package com.lorlerix.jsdk.api.model.API2.request.orgs;

import com.lorlerix.jsdk.api.model.API2.request.common.Api2BaseListRequest;
import com.lorlerix.jsdk.api.model.API2.response.common.Api2ResponseWrapper;
import com.lorlerix.jsdk.api.model.API2.response.orgs.MendOrgDto;

import java.util.List;

import org.springframework.core.ParameterizedTypeReference;
import org.springframework.http.HttpMethod;

/**
 * Request all organizations (i.e. tokenized orgs) that the user belongs to
 */
public class MendGetUserOrgsRequest extends Api2BaseListRequest<MendOrgDto> {
    @Override
    public HttpMethod getMethod() {
        return HttpMethod.GET;
    }

    @Override
    public String getPath() {
        return "/api/v2.0/orgs";
    }

    /**
     * Each call builds a new anonymous subclass that captures List<MendOrgDto> for
     * deserialization.
     */
    @Override
    public ParameterizedTypeReference<Api2ResponseWrapper<List<MendOrgDto>>> getResponseType() {
        return new ParameterizedTypeReference<Api2ResponseWrapper<List<MendOrgDto>>>(){};
    }
}
