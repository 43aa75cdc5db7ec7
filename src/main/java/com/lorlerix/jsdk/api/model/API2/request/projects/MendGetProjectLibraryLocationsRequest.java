/*
 * Models a GET for where one library appears inside one project and returns a wrapped list of
 * location objects. Both identifiers are used only in the path, because the field and setter
 * annotations keep projectToken and libraryUuid out of the body. getPath inserts them into the URL
 * in that order. Both are plain strings, so swapping the constructor arguments builds a different
 * path without any error.
 */
package com.lorlerix.jsdk.api.model.API2.request.projects;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.lorlerix.jsdk.api.model.API2.request.common.Api2BaseListRequest;
import com.lorlerix.jsdk.api.model.API2.response.common.Api2ResponseWrapper;
import com.lorlerix.jsdk.api.model.API2.response.library.MendLibraryLocationDto;

import java.util.List;

import org.springframework.core.ParameterizedTypeReference;
import org.springframework.http.HttpMethod;

public class MendGetProjectLibraryLocationsRequest extends Api2BaseListRequest<MendLibraryLocationDto> {

    @JsonIgnore
    private String projectToken;
    @JsonIgnore
    private String libraryUuid;

    @Override
    public HttpMethod getMethod() {
        return HttpMethod.GET;
    }

    @Override
    public String getPath() {
        // The project token comes first and the library id second, so p1 and lib9 give
        // /api/v2.0/projects/p1/libraries/lib9/locations. A null in either slot becomes the text
        // null.
        return String.format("/api/v2.0/projects/%s/libraries/%s/locations", projectToken, libraryUuid);
    }

    @Override
    public ParameterizedTypeReference<Api2ResponseWrapper<List<MendLibraryLocationDto>>> getResponseType() {
        return new ParameterizedTypeReference<Api2ResponseWrapper<List<MendLibraryLocationDto>>>() {
        };
    }

    public String getProjectToken() {
        return projectToken;
    }

    public String getLibraryUuid() {
        return libraryUuid;
    }

    @JsonIgnore
    public void setProjectToken(String projectToken) {
        this.projectToken = projectToken;
    }

    @JsonIgnore
    public void setLibraryUuid(String libraryUuid) {
        this.libraryUuid = libraryUuid;
    }

    public MendGetProjectLibraryLocationsRequest(String projectToken, String libraryUuid) {
        this.projectToken = projectToken;
        this.libraryUuid = libraryUuid;
    }
}
