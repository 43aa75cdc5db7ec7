/*
 * Describes a PUT that renames a product and returns the updated MendProductDto in
 * Api2ResponseWrapper. productToken picks the product through the path and is left out of Jackson
 * output, so name is the only field Jackson would serialize.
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
 * Requests to rename an existing product
 */
@Getter
@AllArgsConstructor
public class MendRenameProductRequest extends Api2BaseSingleRequest<MendProductDto> {

    @Setter
    @JsonIgnore
    private String productToken;

    /**
     * Holds the new product name; the generated constructor takes it second, after productToken.
     */
    @Setter
    private String name;

    @Override
    public HttpMethod getMethod() {
        return HttpMethod.PUT;
    }

    @Override
    public String getPath() {
        return String.format("/api/v2.0/products/%s", productToken);
    }

    @Override
    public ParameterizedTypeReference<Api2ResponseWrapper<MendProductDto>> getResponseType() {
        return new ParameterizedTypeReference<Api2ResponseWrapper<MendProductDto>>(){};
    }
}
