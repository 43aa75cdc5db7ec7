/*
 * Describes a GET for one product, answered as a MendProductDto in Api2ResponseWrapper. The
 * product token is its only state; it is left out of Jackson output and fills the path.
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
 * Requests info of a certain product token
 */
@Getter
@AllArgsConstructor
public class MendGetProductRequest extends Api2BaseSingleRequest<MendProductDto> {

    @Setter
    @JsonIgnore
    private String productToken;

    @Override
    public HttpMethod getMethod() {
        return HttpMethod.GET;
    }

    @Override
    public String getPath() {
        // This path is the same one MendRenameProductRequest sends its PUT to, so a change to the
        // product URL layout touches both classes.
        return String.format("/api/v2.0/products/%s", productToken);
    }

    @Override
    public ParameterizedTypeReference<Api2ResponseWrapper<MendProductDto>> getResponseType() {
        return new ParameterizedTypeReference<Api2ResponseWrapper<MendProductDto>>(){};
    }
}
