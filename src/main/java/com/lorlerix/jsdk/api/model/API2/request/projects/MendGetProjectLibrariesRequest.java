/*
 * Models a GET listing the libraries of one project and reads the reply as a wrapped list of
 * library objects. The project token only forms the URL path. includeLocations is an opt-in that
 * hands the locations column name to the inherited addOptionalColumn, so it changes state held by
 * the base request.
 */
package com.lorlerix.jsdk.api.model.API2.request.projects;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.lorlerix.jsdk.api.model.API2.request.common.Api2BaseListRequest;
import com.lorlerix.jsdk.api.model.API2.response.common.Api2ResponseWrapper;
import com.lorlerix.jsdk.api.model.API2.response.library.MendLibraryDto;

import java.util.List;

import org.springframework.core.ParameterizedTypeReference;
import org.springframework.http.HttpMethod;

public class MendGetProjectLibrariesRequest extends Api2BaseListRequest<MendLibraryDto> {

    private static final String LOCATIONS = "locations";

    @JsonIgnore
    private String projectToken;

    @Override
    public HttpMethod getMethod() {
        return HttpMethod.GET;
    }

    @Override
    public String getPath() {
        return String.format("/api/v2.0/projects/%s/libraries", projectToken);
    }

    @Override
    public ParameterizedTypeReference<Api2ResponseWrapper<List<MendLibraryDto>>> getResponseType() {
        return new ParameterizedTypeReference<Api2ResponseWrapper<List<MendLibraryDto>>>() {
        };
    }

    /**
     * Nothing here guards against repeated calls. Each call passes the same column name to the
     * base class again.
     */
    public void includeLocations() {
        addOptionalColumn(LOCATIONS);
    }

    public String getProjectToken() {
        return projectToken;
    }

    @JsonIgnore
    public void setProjectToken(String projectToken) {
        this.projectToken = projectToken;
    }

    public MendGetProjectLibrariesRequest(String projectToken) {
        this.projectToken = projectToken;
    }
}
