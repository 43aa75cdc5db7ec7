/*
 * Describes a GET that polls the status of an update request within an organization, returning a
 * MendUpdateRequestStatusDto in Api2ResponseWrapper. Both tokens are left out of Jackson output
 * and are only placed into the path, the organization first and the update request second.
 */
package com.lorlerix.jsdk.api.model.API2.request.orgs;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.lorlerix.jsdk.api.model.API2.request.common.Api2BaseSingleRequest;
import com.lorlerix.jsdk.api.model.API2.response.common.Api2ResponseWrapper;
import com.lorlerix.jsdk.api.model.API2.response.update.request.MendUpdateRequestStatusDto;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.Setter;

import org.springframework.core.ParameterizedTypeReference;
import org.springframework.http.HttpMethod;

@Getter
@AllArgsConstructor
public class MendGetUpdateRequestStatusRequest extends Api2BaseSingleRequest<MendUpdateRequestStatusDto> {

    @Setter
    @JsonIgnore
    private String orgToken;

    /**
     * Both fields are Strings, so the generated constructor (orgToken, updateRequestToken) would
     * silently swap them if their declaration order changed.
     */
    @Setter
    @JsonIgnore
    private String updateRequestToken;

    @Override
    public HttpMethod getMethod() {
        return HttpMethod.GET;
    }

    @Override
    public String getPath() {
        return String.format("/api/v2.0/orgs/%s/updateRequest/%s/status", orgToken, updateRequestToken);
    }

    @Override
    public ParameterizedTypeReference<Api2ResponseWrapper<MendUpdateRequestStatusDto>> getResponseType() {
        return new ParameterizedTypeReference<Api2ResponseWrapper<MendUpdateRequestStatusDto>>(){};
    }
}
