/*
 * Models a GET for a project's legal alerts and returns them as a wrapped list of license alert
 * objects. The token is set only through the constructor. There is no getter or setter, so code
 * outside the class cannot read or change it afterwards.
 */
package com.lorlerix.jsdk.api.model.API2.request.projects;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.lorlerix.jsdk.api.model.API2.request.common.Api2BaseListRequest;
import com.lorlerix.jsdk.api.model.API2.response.common.Api2ResponseWrapper;
import com.lorlerix.jsdk.api.model.API2.response.risks.MendLicenseAlertDto;

import java.util.List;

import org.springframework.core.ParameterizedTypeReference;
import org.springframework.http.HttpMethod;

public class MendGetProjectLicenseAlertsRequest extends Api2BaseListRequest<MendLicenseAlertDto> {

    @JsonIgnore
    private String projectToken;

    public MendGetProjectLicenseAlertsRequest(String projectToken) {
        this.projectToken = projectToken;
    }

    @Override
    public HttpMethod getMethod() {
        return HttpMethod.GET;
    }

    @Override
    public String getPath() {
        // Token abc gives /api/v2.0/projects/abc/alerts/legal.
        return String.format("/api/v2.0/projects/%s/alerts/legal", projectToken);
    }

    @Override
    public ParameterizedTypeReference<Api2ResponseWrapper<List<MendLicenseAlertDto>>> getResponseType() {
        // Passes the list element type to the response converter.
        return new ParameterizedTypeReference<Api2ResponseWrapper<List<MendLicenseAlertDto>>>() {
        };
    }
}
