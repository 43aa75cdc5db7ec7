/*
 * Base for requests whose reply wraps a single R; each subclass must build its own response type.
 */
package com.lorlerix.jsdk.api.model.API2.request.common;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.lorlerix.jsdk.api.model.API2.response.common.Api2ResponseWrapper;

import org.springframework.core.ParameterizedTypeReference;

abstract public class Api2BaseSingleRequest<R> extends Api2BaseRequest{

    @JsonIgnore
    abstract public ParameterizedTypeReference<Api2ResponseWrapper<R>> getResponseType();
}
