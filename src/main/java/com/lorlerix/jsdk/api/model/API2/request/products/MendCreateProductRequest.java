/*
 * Describes a POST that creates a product under an organization and returns the created
 * MendProductDto in Api2ResponseWrapper. orgToken selects the organization through the path and is
 * left out of Jackson output, while productName is the field Jackson would write to the body.
 */
package com.lorlerix.jsdk.api.model.API2.request.products;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.lorlerix.jsdk.api.model.API2.request.common.Api2BaseSingleRequest;
import com.lorlerix.jsdk.api.model.API2.response.common.Api2ResponseWrapper;
import com.lorlerix.jsdk.api.model.API2.response.products.MendProductDto;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.Setter;

import org.springframework.core.ParameterizedTypeReference;
import org.springframework.http.HttpMethod;

/**
 * Request the creation of a product node in a certain organization
 */
@Getter
@AllArgsConstructor
public class MendCreateProductRequest extends Api2BaseSingleRequest<MendProductDto> {

    /**
     * The constructor order is (orgToken, productName); with "o1", the POST goes to
     * "/api/v2.0/orgs/o1/products".
     */
    @Setter
    @JsonIgnore
    private String orgToken;

    @Setter
    private String productName;

    @Override
    public HttpMethod getMethod() {
        return HttpMethod.POST;
    }

    @Override
    public String getPath() {
        return String.format("/api/v2.0/orgs/%s/products", orgToken);
    }

    @Override
    public ParameterizedTypeReference<Api2ResponseWrapper<MendProductDto>> getResponseType() {
        return new ParameterizedTypeReference<Api2ResponseWrapper<MendProductDto>>(){};
    }
}
