/*
 * Models a GET for a single library within a project and reads the result as one wrapped library
 * object rather than a list. Like the locations request, it takes a project token and a library id
 * that appear only in the URL, never in the body. It builds its path from the same prefix but
 * without the trailing /locations segment.
 */
package com.lorlerix.jsdk.api.model.API2.request.projects;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.lorlerix.jsdk.api.model.API2.request.common.Api2BaseSingleRequest;
import com.lorlerix.jsdk.api.model.API2.response.common.Api2ResponseWrapper;
import com.lorlerix.jsdk.api.model.API2.response.library.MendLibraryDto;

import org.springframework.core.ParameterizedTypeReference;
import org.springframework.http.HttpMethod;

public class MendGetProjectLibraryRequest extends Api2BaseSingleRequest<MendLibraryDto> {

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
        // p1 and lib9 give /api/v2.0/projects/p1/libraries/lib9.
        return String.format("/api/v2.0/projects/%s/libraries/%s", projectToken, libraryUuid);
    }

    @Override
    public ParameterizedTypeReference<Api2ResponseWrapper<MendLibraryDto>> getResponseType() {
        return new ParameterizedTypeReference<Api2ResponseWrapper<MendLibraryDto>>() {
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

    public MendGetProjectLibraryRequest(String projectToken, String libraryUuid) {
        this.projectToken = projectToken;
        this.libraryUuid = libraryUuid;
    }
}
