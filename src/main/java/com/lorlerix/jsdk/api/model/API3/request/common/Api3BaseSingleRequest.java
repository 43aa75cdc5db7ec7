package com.lorlerix.jsdk.api.model.API3.request.common;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.lorlerix.jsdk.api.model.API3.response.common.Api3ResponseWrapper;

import org.springframework.core.ParameterizedTypeReference;

/**
 * Base of the API 3.0 requests answered with one object.
 */
abstract public class Api3BaseSingleRequest<R> extends Api3BaseRequest {

    /**
     * Each subclass must supply a concrete type, because R is erased in this base class.
     */
    @JsonIgnore
    abstract public ParameterizedTypeReference<Api3ResponseWrapper<R>> getResponseType();
}
