/*
 * Sends a POST that creates or updates an integration for an organization and expects one
 * integration object in the response wrapper. The org token only chooses the URL path and is kept
 * out of the JSON body. Jackson builds the body from the getters for uuid, type, variant, status
 * and extraData. The constructor sets every value, and the setters can replace them before the
 * request is used.
 */
package com.lorlerix.jsdk.api.model.API2.request.integration;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.lorlerix.jsdk.api.model.API2.request.common.Api2BaseSingleRequest;
import com.lorlerix.jsdk.api.model.API2.response.common.Api2ResponseWrapper;
import com.lorlerix.jsdk.api.model.API2.response.integration.MendIntegrationDto;

import lombok.Setter;
import org.springframework.core.ParameterizedTypeReference;
import org.springframework.http.HttpMethod;

import static com.lorlerix.jsdk.api.model.API2.request.common.Api2Paths.INTEGRATIONS;

public class MendCreateUpdateIntegrationRequest extends Api2BaseSingleRequest<MendIntegrationDto> {

    /**
     * JsonIgnore on both the field and the setter keeps the token out of serialization, so it
     * reaches the URL only through getPath.
     */
    @JsonIgnore
    private String orgToken;

    @Setter private String uuid;
    @Setter private String type;
    @Setter private String variant;
    @Setter private String status;
    /**
     * Jackson serializes this as whatever JSON its runtime type produces.
     */
    @Setter private Object extraData;

    @Override
    public HttpMethod getMethod() {
        return HttpMethod.POST;
    }

    @Override
    public String getPath() {
        // A null orgToken yields /api/v2.0/orgs/null/integrations, because String.format prints
        // null as text.
        return String.format(INTEGRATIONS, orgToken);
    }

    @Override
    public ParameterizedTypeReference<Api2ResponseWrapper<MendIntegrationDto>> getResponseType() {
        // The anonymous subclass records the full generic type, so the wrapper's data can be read
        // as MendIntegrationDto.
        return new ParameterizedTypeReference<>() {};
    }

    public String getOrgToken() {
        return orgToken;
    }

    public String getUuid() {
        return uuid;
    }

    public String getType() {
        return type;
    }

    public String getVariant() {
        return variant;
    }

    public String getStatus() {
        return status;
    }

    public Object getExtraData() {
        return extraData;
    }

    @JsonIgnore
    public void setOrgToken(String orgToken) {
        this.orgToken = orgToken;
    }

    public MendCreateUpdateIntegrationRequest(String orgToken, String uuid, String type, String variant, String status, Object extraData) {
        this.orgToken = orgToken;
        this.uuid = uuid;
        this.type = type;
        this.variant = variant;
        this.status = status;
        this.extraData = extraData;
    }
}
