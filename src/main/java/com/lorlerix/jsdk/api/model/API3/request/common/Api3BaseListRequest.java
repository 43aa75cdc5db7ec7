package com.lorlerix.jsdk.api.model.API3.request.common;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.lorlerix.jsdk.api.model.API3.response.common.Api3ResponseWrapper;

import java.util.List;

import org.springframework.core.ParameterizedTypeReference;

/**
 * Base of the API 3.0 requests answered with a list, page by page. A subclass overrides
 * getResponseType with its item type, or the items are read as maps.
 */
abstract public class Api3BaseListRequest<R> extends Api3BaseRequest {

    @JsonIgnore
    public ParameterizedTypeReference<Api3ResponseWrapper<List<R>>> getResponseType() {
        // R is a type variable at this point, so the items are read as maps unless a subclass
        // overrides this with its concrete type.
        return new ParameterizedTypeReference<>() {
        };
    }
}
