/*
 * Models a GET for one project's library hierarchy and reads the result as a wrapped list of
 * hierarchy node objects. The project token, set by the constructor or the setter, is used only to
 * build the /hierarchy path and is excluded from the JSON body. The class adds no query parameters
 * or body fields of its own.
 */
package com.lorlerix.jsdk.api.model.API2.request.projects;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.lorlerix.jsdk.api.model.API2.request.common.Api2BaseListRequest;
import com.lorlerix.jsdk.api.model.API2.response.common.Api2ResponseWrapper;
import com.lorlerix.jsdk.api.model.API2.response.library.MendLibraryHierarchyNodeDto;

import java.util.List;

import org.springframework.core.ParameterizedTypeReference;
import org.springframework.http.HttpMethod;

public class MendGetProjectLibraryHierarchyRequest extends Api2BaseListRequest<MendLibraryHierarchyNodeDto> {

    @JsonIgnore
    private String projectToken;

    @Override
    public HttpMethod getMethod() {
        return HttpMethod.GET;
    }

    @Override
    public String getPath() {
        // Token abc gives /api/v2.0/projects/abc/hierarchy.
        return String.format("/api/v2.0/projects/%s/hierarchy", projectToken);
    }

    @Override
    public ParameterizedTypeReference<Api2ResponseWrapper<List<MendLibraryHierarchyNodeDto>>> getResponseType() {
        // This type token keeps the element type of the list for response conversion.
        return new ParameterizedTypeReference<Api2ResponseWrapper<List<MendLibraryHierarchyNodeDto>>>() {
        };
    }

    public String getProjectToken() {
        return projectToken;
    }

    @JsonIgnore
    public void setProjectToken(String projectToken) {
        this.projectToken = projectToken;
    }

    public MendGetProjectLibraryHierarchyRequest(String projectToken) {
        this.projectToken = projectToken;
    }
}
