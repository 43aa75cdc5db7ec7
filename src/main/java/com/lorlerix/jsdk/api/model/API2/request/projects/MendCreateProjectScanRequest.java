/*
 * Models a POST that starts a scan on a project and expects a single scan object in the wrapped
 * reply. The project token goes only into the path. Type, scanName, configurationName and tags
 * form the JSON body, with type written as a MendScanType constant and tags as an array of tag
 * objects. All five values can be passed to the constructor and changed with setters before
 * sending.
 */
package com.lorlerix.jsdk.api.model.API2.request.projects;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.lorlerix.jsdk.api.model.API2.request.common.Api2BaseSingleRequest;
import com.lorlerix.jsdk.api.model.API2.response.common.Api2ResponseWrapper;
import com.lorlerix.jsdk.api.model.API2.response.common.MendEntityTagDto;
import com.lorlerix.jsdk.api.model.API2.response.scans.MendScanDto;
import com.lorlerix.jsdk.api.model.API2.response.scans.MendScanType;

import java.util.List;

import org.springframework.core.ParameterizedTypeReference;
import org.springframework.http.HttpMethod;

public class MendCreateProjectScanRequest extends Api2BaseSingleRequest<MendScanDto> {

    @JsonIgnore
    private String projectToken;
    private MendScanType type;
    private String scanName;
    private String configurationName;
    /**
     * The list is stored by reference, so later changes to the caller's list show up in this
     * request until it is serialized.
     */
    private List<MendEntityTagDto> tags;

    @Override
    public HttpMethod getMethod() {
        return HttpMethod.POST;
    }

    @Override
    public String getPath() {
        // Token abc gives /api/v2.0/projects/abc/scans.
        return String.format("/api/v2.0/projects/%s/scans", projectToken);
    }

    @Override
    public ParameterizedTypeReference<Api2ResponseWrapper<MendScanDto>> getResponseType() {
        // Each call returns a new anonymous subclass instance that carries the full generic type
        // for Spring's response conversion.
        return new ParameterizedTypeReference<Api2ResponseWrapper<MendScanDto>>() {
        };
    }

    public String getProjectToken() {
        return projectToken;
    }

    public MendScanType getType() {
        return type;
    }

    public String getScanName() {
        return scanName;
    }

    public String getConfigurationName() {
        return configurationName;
    }

    public List<MendEntityTagDto> getTags() {
        return tags;
    }

    @JsonIgnore
    public void setProjectToken(String projectToken) {
        this.projectToken = projectToken;
    }

    public void setType(MendScanType type) {
        this.type = type;
    }

    public void setScanName(String scanName) {
        this.scanName = scanName;
    }

    public void setConfigurationName(String configurationName) {
        this.configurationName = configurationName;
    }

    public void setTags(List<MendEntityTagDto> tags) {
        this.tags = tags;
    }

    public MendCreateProjectScanRequest(String projectToken, MendScanType type, String scanName, String configurationName, List<MendEntityTagDto> tags) {
        this.projectToken = projectToken;
        this.type = type;
        this.scanName = scanName;
        this.configurationName = configurationName;
        this.tags = tags;
    }
}
