/*
 * Describes one POST call that asks the server to generate issues for a project asynchronously,
 * answered with a MendMessageDto inside Api2ResponseWrapper. The project token is used only in the
 * URL path and is left out of Jackson output, while extraData is the one field Jackson would write
 * to a body.
 */
package com.lorlerix.jsdk.api.model.API2.request.issues;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.lorlerix.jsdk.api.model.API2.request.common.Api2BaseSingleRequest;
import com.lorlerix.jsdk.api.model.API2.response.MendMessageDto;
import com.lorlerix.jsdk.api.model.API2.response.common.Api2ResponseWrapper;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.Setter;

import org.springframework.core.ParameterizedTypeReference;
import org.springframework.http.HttpMethod;

@Getter
@AllArgsConstructor
public class MendProjectCreateAsyncIssueRequest extends Api2BaseSingleRequest<MendMessageDto> {

    @Setter
    @JsonIgnore
    private String projectToken;

    @Setter
    private String extraData;

    @Override
    public HttpMethod getMethod() {
        return HttpMethod.POST;
    }

    @Override
    public String getPath() {
        // With projectToken "p1" this yields "/api/v2.0/projects/p1/issues/generateAsync"; a null
        // token is formatted as the text "null", since String.format prints null that way.
        return String.format("/api/v2.0/projects/%s/issues/generateAsync", projectToken);
    }

    @Override
    public ParameterizedTypeReference<Api2ResponseWrapper<MendMessageDto>> getResponseType() {
        return new ParameterizedTypeReference<Api2ResponseWrapper<MendMessageDto>>(){};
    }
}
