/*
 * Describes a GET for the capabilities of one organization, answered as a MendCapabilitiesDto in
 * Api2ResponseWrapper. Its only field, orgToken, is left out of Jackson output and is used only to
 * build the path.
 */
package com.lorlerix.jsdk.api.model.API2.request.orgs;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.lorlerix.jsdk.api.model.API2.request.common.Api2BaseSingleRequest;
import com.lorlerix.jsdk.api.model.API2.response.capabilities.MendCapabilitiesDto;
import com.lorlerix.jsdk.api.model.API2.response.common.Api2ResponseWrapper;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.Setter;

import org.springframework.core.ParameterizedTypeReference;
import org.springframework.http.HttpMethod;

@Getter
@AllArgsConstructor
public class MendGetOrgCapabilitiesRequest extends Api2BaseSingleRequest<MendCapabilitiesDto> {

    @Setter
    @JsonIgnore
    private String orgToken;

    @Override
    public HttpMethod getMethod() {
        return HttpMethod.GET;
    }

    @Override
    public String getPath() {
        return String.format("/api/v2.0/orgs/%s/capabilities", orgToken);
    }

    /**
     * The anonymous subclass keeps the full generic type at runtime, which Spring needs in order
     * to deserialize into the wrapper with its payload type; without the braces, type erasure
     * would lose that type.
     */
    @Override
    public ParameterizedTypeReference<Api2ResponseWrapper<MendCapabilitiesDto>> getResponseType() {
        return new ParameterizedTypeReference<Api2ResponseWrapper<MendCapabilitiesDto>>(){};
    }
}
