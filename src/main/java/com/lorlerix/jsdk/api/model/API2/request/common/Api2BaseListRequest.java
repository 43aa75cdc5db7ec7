/*
 * Base for requests whose reply wraps a list of R; it adds a response type on top of
 * Api2BaseRequest.
 */
package com.lorlerix.jsdk.api.model.API2.request.common;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.lorlerix.jsdk.api.model.API2.response.common.Api2ResponseWrapper;

import java.util.List;

import org.springframework.core.ParameterizedTypeReference;

abstract public class Api2BaseListRequest<R> extends Api2BaseRequest {

    /**
     * JsonIgnore keeps this getter from becoming a property of a serialized body.
     */
    @JsonIgnore
    public ParameterizedTypeReference<Api2ResponseWrapper<List<R>>> getResponseType() {
        return new ParameterizedTypeReference<>() {
        };
    }
}
