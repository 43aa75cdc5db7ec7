/*
 * Models a GET that fetches one project by its token and reads the reply as a single wrapped
 * project object. The token is the class's only state. The annotations on the field and setter
 * exclude it from the JSON body, so it appears only in the path. setProjectToken can replace it
 * after construction.
 */
package com.lorlerix.jsdk.api.model.API2.request.projects;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.lorlerix.jsdk.api.model.API2.request.common.Api2BaseSingleRequest;
import com.lorlerix.jsdk.api.model.API2.response.common.Api2ResponseWrapper;
import com.lorlerix.jsdk.api.model.API2.response.projects.MendProjectDto;

import org.springframework.core.ParameterizedTypeReference;
import org.springframework.http.HttpMethod;

public class MendGetProjectRequest extends Api2BaseSingleRequest<MendProjectDto> {

    @JsonIgnore
    private String projectToken;

    @Override
    public HttpMethod getMethod() {
        return HttpMethod.GET;
    }

    @Override
    public String getPath() {
        // Token abc gives /api/v2.0/projects/abc.
        return String.format("/api/v2.0/projects/%s", projectToken);
    }

    @Override
    public ParameterizedTypeReference<Api2ResponseWrapper<MendProjectDto>> getResponseType() {
        return new ParameterizedTypeReference<Api2ResponseWrapper<MendProjectDto>>() {
        };
    }

    public String getProjectToken() {
        return projectToken;
    }

    @JsonIgnore
    public void setProjectToken(String projectToken) {
        this.projectToken = projectToken;
    }

    public MendGetProjectRequest(String projectToken) {
        this.projectToken = projectToken;
    }
}
