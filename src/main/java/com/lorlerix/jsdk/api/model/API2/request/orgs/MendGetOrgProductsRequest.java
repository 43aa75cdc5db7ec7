/*
 * Describes a GET listing the products of one organization; as an Api2BaseListRequest, its
 * expected response is a List of MendProductDto inside Api2ResponseWrapper. The orgToken is left
 * out of Jackson output and only fills the path.
 */
package com.lorlerix.jsdk.api.model.API2.request.orgs;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.lorlerix.jsdk.api.model.API2.request.common.Api2BaseListRequest;
import com.lorlerix.jsdk.api.model.API2.response.common.Api2ResponseWrapper;
import com.lorlerix.jsdk.api.model.API2.response.products.MendProductDto;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.Setter;

import org.springframework.core.ParameterizedTypeReference;
import org.springframework.http.HttpMethod;

@Getter
@AllArgsConstructor
public class MendGetOrgProductsRequest extends Api2BaseListRequest<MendProductDto> {

    @Setter
    @JsonIgnore
    private String orgToken;

    @Override
    public HttpMethod getMethod() {
        return HttpMethod.GET;
    }

    @Override
    public String getPath() {
        // For orgToken "o1" the path is "/api/v2.0/orgs/o1/products", the same path
        // MendCreateProductRequest posts to; only the HTTP method differs.
        return String.format("/api/v2.0/orgs/%s/products", orgToken);
    }

    @Override
    public ParameterizedTypeReference<Api2ResponseWrapper<List<MendProductDto>>> getResponseType() {
        return new ParameterizedTypeReference<Api2ResponseWrapper<List<MendProductDto>>>(){};
    }
}
