/*
 * Models a POST that creates a project inside a product and reads the new project back wrapped in
 * Api2ResponseWrapper. A product token, not a project token, fills the path segment. @JsonIgnore
 * keeps that token out of the body, so only projectName and projectDescription are serialized from
 * this class.
 */
package com.lorlerix.jsdk.api.model.API2.request.projects;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.lorlerix.jsdk.api.model.API2.request.common.Api2BaseSingleRequest;
import com.lorlerix.jsdk.api.model.API2.response.common.Api2ResponseWrapper;
import com.lorlerix.jsdk.api.model.API2.response.projects.MendProjectDto;

import org.springframework.core.ParameterizedTypeReference;
import org.springframework.http.HttpMethod;

public class MendCreateProjectRequest extends Api2BaseSingleRequest<MendProjectDto> {

    /**
     * Identifies the parent product. The annotations on both the field and the setter exclude it
     * from the body.
     */
    @JsonIgnore
    private String productToken;
    private String projectName;
    private String projectDescription;

    @Override
    public HttpMethod getMethod() {
        return HttpMethod.POST;
    }

    @Override
    public String getPath() {
        // For example, token p1 yields /api/v2.0/products/p1/projects.
        return String.format("/api/v2.0/products/%s/projects", productToken);
    }

    @Override
    public ParameterizedTypeReference<Api2ResponseWrapper<MendProjectDto>> getResponseType() {
        return new ParameterizedTypeReference<Api2ResponseWrapper<MendProjectDto>>() {
        };
    }

    public String getProductToken() {
        return productToken;
    }

    public String getProjectName() {
        return projectName;
    }

    public String getProjectDescription() {
        return projectDescription;
    }

    @JsonIgnore
    public void setProductToken(String productToken) {
        this.productToken = productToken;
    }

    public void setProjectName(String projectName) {
        this.projectName = projectName;
    }

    public void setProjectDescription(String projectDescription) {
        this.projectDescription = projectDescription;
    }

    /**
     * No argument is checked, so a null name or description is stored as it is.
     */
    public MendCreateProjectRequest(String productToken, String projectName, String projectDescription) {
        this.productToken = productToken;
        this.projectName = projectName;
        this.projectDescription = projectDescription;
    }
}
