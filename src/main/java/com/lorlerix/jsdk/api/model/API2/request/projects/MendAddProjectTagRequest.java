/*
 * Describes a PUT that attaches one key/value tag to a project and reads the reply as a wrapped
 * message object. The project token is kept out of the JSON body by @JsonIgnore and used only to
 * build the URL path. Key and value are the properties Jackson writes from this class.
 */
package com.lorlerix.jsdk.api.model.API2.request.projects;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.lorlerix.jsdk.api.model.API2.request.common.Api2BaseSingleRequest;
import com.lorlerix.jsdk.api.model.API2.response.MendMessageDto;
import com.lorlerix.jsdk.api.model.API2.response.common.Api2ResponseWrapper;

import org.springframework.core.ParameterizedTypeReference;
import org.springframework.http.HttpMethod;

public class MendAddProjectTagRequest extends Api2BaseSingleRequest<MendMessageDto> {

    @JsonIgnore
    private String projectToken;
    private String key;
    private String value;

    @Override
    public HttpMethod getMethod() {
        return HttpMethod.PUT;
    }

    @Override
    public String getPath() {
        // A null token is formatted as the text null, which gives /api/v2.0/projects/null/tags.
        return String.format("/api/v2.0/projects/%s/tags", projectToken);
    }

    @Override
    public ParameterizedTypeReference<Api2ResponseWrapper<MendMessageDto>> getResponseType() {
        return new ParameterizedTypeReference<Api2ResponseWrapper<MendMessageDto>>() {
        };
    }

    public String getProjectToken() {
        return projectToken;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }

    @JsonIgnore
    public void setProjectToken(String projectToken) {
        this.projectToken = projectToken;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public MendAddProjectTagRequest(String projectToken, String key, String value) {
        this.projectToken = projectToken;
        this.key = key;
        this.value = value;
    }
}
