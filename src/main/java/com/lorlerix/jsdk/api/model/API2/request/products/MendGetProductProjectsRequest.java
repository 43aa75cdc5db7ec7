/*
 * Describes a GET, through the list-request base, that lists the projects of one product as
 * MendProjectDto items inside Api2ResponseWrapper. productToken is left out of Jackson output and
 * only fills the path.
 */
package com.lorlerix.jsdk.api.model.API2.request.products;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.lorlerix.jsdk.api.model.API2.request.common.Api2BaseListRequest;
import com.lorlerix.jsdk.api.model.API2.response.common.Api2ResponseWrapper;
import com.lorlerix.jsdk.api.model.API2.response.projects.MendProjectDto;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.Setter;

import org.springframework.core.ParameterizedTypeReference;
import org.springframework.http.HttpMethod;

/**
 * Request a list of projects of a certain product
 */
@Getter
@AllArgsConstructor
public class MendGetProductProjectsRequest extends Api2BaseListRequest<MendProjectDto> {

    @Setter
    @JsonIgnore
    private String productToken;

    @Override
    public HttpMethod getMethod() {
        return HttpMethod.GET;
    }

    @Override
    public String getPath() {
        // For productToken "p1" this returns "/api/v2.0/products/p1/projects"; a null token puts
        // the text "null" in that segment, since String.format prints null that way.
        return String.format("/api/v2.0/products/%s/projects", productToken);
    }

    @Override
    public ParameterizedTypeReference<Api2ResponseWrapper<List<MendProjectDto>>> getResponseType() {
        return new ParameterizedTypeReference<Api2ResponseWrapper<List<MendProjectDto>>>(){};
    }
}
